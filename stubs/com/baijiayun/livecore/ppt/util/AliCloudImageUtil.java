// Stand-in for the live core's image URL helper; no image service scales here, so the URL is kept.
package com.baijiayun.livecore.ppt.util;

public class AliCloudImageUtil {
    public static String getScaledUrl(String url, String mode, int width, int height) {
        return url;
    }
}
