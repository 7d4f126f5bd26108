// Stand-in for Fresco's Fresco entry point: the image loading is Picasso's (see SimpleDraweeView), so
// initialize only remembers the application context.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public class Fresco {

    private static Context appContext;

    public static void initialize(Context context) {
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }
}
