/*
 * Static helpers: a mobile number format check and a one-second click debounce whose last accepted
 * time is shared by every caller.
 */
package com.gardara.blackeye.common;

import java.util.regex.Pattern;

/**
 * 手机号码格式检查和防连点。
 */
public class Utils {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /** 上次接受的点击时间 (毫秒)。 */
    private static long lastClickTime;

    /**
     * 11 位大陆手机号码: 1 开头, 第二位 3-9。
     */
    public static boolean isMobileNo(String mobiles) {
        return mobiles != null && MOBILE.matcher(mobiles).matches();
    }

    /**
     * 距上次点击不到一秒时返回 true (这次点击不处理); 否则记下这次点击的时间, 返回 false。
     */
    public static synchronized boolean isFastClick() {
        long time = System.currentTimeMillis();
        long interval = time - lastClickTime;
        if (interval >= 0 && interval < 1000) {
            return true;
        }
        // Rejected taps don't move the window: taps 600 and 1000 ms after an accepted one give
        // true, then false.
        lastClickTime = time;
        return false;
    }
}
