// Stand-in for the live core's media view model.
package com.baijiayun.livecore.viewmodels;

public class MediaVM {
    public void updateSpeakStatus(boolean speaking) {
    }
}
