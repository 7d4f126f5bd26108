// Stand-in for ShareSDK's ShareSDK: nothing to set up, as OnekeyShare hands on to Android's own
// share chooser.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }
}
