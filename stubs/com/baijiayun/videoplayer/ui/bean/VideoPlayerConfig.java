// Stand-in for the video player's config bean: the fields VideoPlayerModule sets.
package com.baijiayun.videoplayer.ui.bean;

import java.io.Serializable;

public class VideoPlayerConfig implements Serializable {
    public boolean supportBackgroundAudio;
    public boolean supportLooping;
    public boolean supportBreakPointPlay;
    public boolean supportSeek;
    public boolean supportVideoRate;
    public boolean isLandscape;
    public boolean enableToggleScreen;
    public String userName;
    public String userId;
}
