package com.dravivo.carrefour.util;

import android.util.Base64;

import java.nio.charset.Charset;

public class SecurityUtil {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Base64 of "user:password" (UTF-8, no line breaks): the credential login sends and the app
     * keeps for fingerprint login.
     */
    public static String getAuthorizationBase64(String user, String password) {
        String credentials = user + ":" + password;
        return Base64.encodeToString(credentials.getBytes(UTF_8), Base64.NO_WRAP);
    }
}
