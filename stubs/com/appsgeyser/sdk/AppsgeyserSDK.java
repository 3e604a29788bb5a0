/*
 * Stand-in for the Appsgeyser SDK (com.appsgeyser.sdk), an ad and analytics service that no
 * registry here serves. It shows no ads and calls no server: each call the app makes that would
 * reach the service is written to the log under the tag AppsgeyserSDK, and the menu entries it
 * answers for are reported as enabled.
 */
package com.appsgeyser.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class AppsgeyserSDK {
    private static final String TAG = "AppsgeyserSDK";

    public interface OnAboutDialogEnableListener {
        void onDialogEnableReceived(boolean isEnable);
    }

    public interface OfferWallEnabledListener {
        void isOfferWallEnabled(boolean isEnable);
    }

    public static final class FullScreenBanner {
        public void load(String placement) {
            Log.i(TAG, "full-screen banner: " + placement);
        }
    }

    private AppsgeyserSDK() {
    }

    public static void takeOff(Activity activity, String widgetId, String startEvent, String templateVersion) {
        Log.i(TAG, "takeOff: " + widgetId + ", " + startEvent + ", " + templateVersion);
    }

    /** Nothing to resume: the stand-in keeps no session. */
    public static void onResume(Context context) {
    }

    /** Nothing to pause: the stand-in keeps no session. */
    public static void onPause(Context context) {
    }

    public static FullScreenBanner getFullScreenBanner(Context context) {
        return new FullScreenBanner();
    }

    public static void isAboutDialogEnabled(Context context, OnAboutDialogEnableListener listener) {
        listener.onDialogEnableReceived(true);
    }

    public static void isOfferWallEnabled(Context context, OfferWallEnabledListener listener) {
        listener.isOfferWallEnabled(true);
    }

    public static void showAboutDialog(Activity activity) {
        Log.i(TAG, "about dialog");
    }

    public static void showAdWall(Activity activity) {
        Log.i(TAG, "offer wall");
    }
}
