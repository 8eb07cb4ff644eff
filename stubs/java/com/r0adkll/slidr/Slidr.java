// Stand-in for Slidr's Slidr: attach() adds no swipe-to-close gesture (stubs/, not the real library).
package com.r0adkll.slidr;

import android.app.Activity;

import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrInterface;

public final class Slidr {

    private Slidr() {
    }

    public static SlidrInterface attach(Activity activity, SlidrConfig config) {
        return new SlidrInterface() {
        };
    }
}
