// Stand-in for the live core's common helpers.
package com.baijiayun.livecore.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class CommonUtils {
    // An 11-digit number shows its middle four digits as stars; anything else is returned as it is.
    public static String getEncodePhoneNumber(String text) {
        if (text == null || !text.matches("\\d{11}")) return text;
        return text.substring(0, 3) + "****" + text.substring(7);
    }

    public static void startActivityByUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
