/*
 * Asks a separate home app to show a tip by broadcasting an intent. The two shorter overloads fill
 * in tip type 0 and empty package, activity and shell values, then delegate to the full form.
 */
package com.dalsara.box.h3box.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class HomeUtil {
    public static void setHomeTip(Context context, String tip, boolean isSkip) {
        setHomeTip(context, 0, tip, isSkip);
    }

    public static void setHomeTip(Context context, int tipType, String tip, boolean isSkip) {
        setHomeTip(context,"","",tipType,tip,isSkip,"");
    }

    public static void setHomeTip(Context context,String packageName,String activityName,int tipType,String tipString,boolean isSkip,String shell) {
        Intent intent = new Intent("com.dalsara.home.HOME");
        intent.putExtra("homeTip", tipString);
        intent.putExtra("homePackage", packageName);
        intent.putExtra("homeActivity", activityName);
        intent.putExtra("homeTipType", tipType);
        intent.putExtra("homeSkip", isSkip);
        intent.putExtra("homeShell",shell);
        // Because the intent carries a data URI, only receivers whose intent filter accepts this
        // package scheme will match it.
        intent.setData(Uri.parse("package://home"));
        context.sendBroadcast(intent);
    }
}
