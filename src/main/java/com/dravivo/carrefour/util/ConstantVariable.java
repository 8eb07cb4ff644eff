/*
 * Process-wide mutable static fields through which screens share values such as form lists, a
 * campaign, a Uri and context ids without using Intents. Values last only as long as the process
 * and are not synchronised, so a reader sees whatever the last writer stored. The numeric fields
 * start at 0 and most object fields start at null.
 */
package com.dravivo.carrefour.util;

import android.net.Uri;

import com.dravivo.carrefour.models.Experience;
import com.dravivo.carrefour.models.FormDetailsECE;
import com.dravivo.carrefour.models.SpecialCampaign;

import java.util.ArrayList;

public class ConstantVariable {
    public static  int willingTorelocate;
    public static ArrayList<Experience> applyPromotionBodiesExperiencesExperienceArrayList = new ArrayList<>();
    public   static Boolean ISAdminAnnoymous;
    public static  int Context_Type = 0;

    public   static  boolean success_bak = false;
   public static   Uri uri;

    public static ArrayList<FormDetailsECE.BusinessUnit> businessUnits;
    public static  ArrayList<FormDetailsECE.EceForm>eceForms;
   public static  int Comment_rid=0;
    public   static  int FormID;
    public static String Oic_url = "https://sso.example/Home/Login";
    public static String  Inovation_back="I";
public static SpecialCampaign campaign;

}
