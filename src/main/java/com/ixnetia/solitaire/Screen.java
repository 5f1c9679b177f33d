/*
 * Static helpers that read the screen of Act.act and set its requested orientation: portrait test,
 * diagonal size in inches, and locking or unlocking rotation. On API 18 and later locking uses
 * SCREEN_ORIENTATION_LOCKED; earlier versions lack it, so getOrientation works out the fixed
 * orientation matching the current rotation and configuration. isPortrait is set by ini and not
 * refreshed elsewhere.
 */
package com.ixnetia.solitaire;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;

class Screen {
    static boolean isPortrait;
    static void ini(){
        // ini locks rotation straight away, so the orientation recorded here stays in force until
        // something unlocks it.
        isPortrait = isScreenPortrait();
        int orient = (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) ?getOrientation():ActivityInfo.SCREEN_ORIENTATION_LOCKED;
        Act.act.setRequestedOrientation(orient);
    }
    // Запрет смены ориентации.
    static void Lock()
    {
        int orient = (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) ?getOrientation():ActivityInfo.SCREEN_ORIENTATION_LOCKED;
        Act.act.setRequestedOrientation(orient);
    }

    // Разрешение смены ориентации.
    static void UnLock()
    {
        Act.act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    // Принудительная установка портретной ориентации.
    static void setScreenOrientation_Portrait()
    {
        Act.act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    // Принудительная установка ландшафтной ориентации.
    static void setScreenOrientation_Landscape()
    {
        Act.act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
    static boolean isScreenPortrait(){
        // Strictly narrower than tall; a square screen counts as not portrait.
        return Act.act.getResources().getDisplayMetrics().widthPixels < Act.act.getResources().getDisplayMetrics().heightPixels;
    }
    static double getScreenSizeIn(){
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = Act.act.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        int densityDpi = metrics.densityDpi;
        // Pixels divided by densityDpi give inches, and the diagonal is their hypotenuse: 1080 ×
        // 1920 at 480 dpi gives 2.25 and 4.0, diagonal about 4.59.
        double screenSize = Math.sqrt(Math.pow((double) width / densityDpi, 2) + Math.pow((double) height / densityDpi, 2));
        return screenSize;
    }
    static boolean isSmall(){
        // The 4.59-inch example is not small; the cut-off is strictly below 4.5.
        return (getScreenSizeIn()<4.5);
    }
    private static boolean isLandscape270() {
        // True for the listed manufacturer except the two listed models; getOrientation then swaps
        // landscape and reverse landscape.
        return Build.MANUFACTURER.equals("Amazon") &&
        (!Build.MODEL.equals("KFOT") && !Build.MODEL.equals("Kindle Fire"));
    }

    static void setLockScreenOrientation(boolean doLock) {
        // Below API 17 nothing happens; from API 18 LOCKED or FULL_SENSOR is requested; only API
        // 17 reaches the rotation mapping below.
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1){
            return;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            int orientation = doLock ?
                    ActivityInfo.SCREEN_ORIENTATION_LOCKED:
                    ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
            Act.act.setRequestedOrientation(orientation);
            return;
        }
        if (doLock) {
            // Rotation 0 is taken as portrait here, so a device turned 90 degrees is fixed to
            // landscape.
            int rotation = Act.act.getWindowManager().getDefaultDisplay().getRotation();
            switch (rotation) {
                case Surface.ROTATION_0:
                    Act.act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case Surface.ROTATION_90:
                    Act.act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case Surface.ROTATION_180:
                    Act.act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    break;
                case Surface.ROTATION_270:
                    Act.act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
            }
        } else {
            Act.act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }
    }
    private static int getOrientation() {
        // return what the orientation *should* be
        int orientation;
        boolean landscape270 = isLandscape270();

        int landscape;
        int landscapeReverse;

        if (landscape270) {
            landscape = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            landscapeReverse = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else {
            landscape = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            landscapeReverse = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        }

        Display display = Act.act.getWindowManager().getDefaultDisplay();
        // Rotation alone does not show the device's natural orientation, so it is combined with
        // the configuration: rotation 90 gives landscape when the configuration is landscape,
        // reverse portrait when it is portrait.
        boolean landscapeL = Act.act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        switch (display.getRotation()) {
            case Surface.ROTATION_0:
                orientation = landscapeL ?
                        landscape : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case Surface.ROTATION_90:
                orientation = landscapeL ?
                        landscape : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;
            case Surface.ROTATION_180:
                orientation = landscapeL ?
                        landscapeReverse : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;
            case Surface.ROTATION_270:
                orientation = landscapeL ?
                        landscapeReverse : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            default:
                // getRotation yields only the four Surface values, so this branch is treated as
                // unreachable.
                throw new AssertionError();
        }
        return orientation;
    }
}
