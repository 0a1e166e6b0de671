/*
 * Keeps the MainActivity passed to InitAd in a static field.
 */
package com.dranelio.ludoland;

public class AdCallBack {
    private static String Tag = "AdCallBack";
    private static MainActivity activity;

    public static void InitAd(MainActivity ac)
    {
        activity = ac;
    }
}
