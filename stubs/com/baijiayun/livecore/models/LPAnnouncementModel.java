// Stand-in for the live core's announcement.
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.models.imodels.IAnnouncementModel;

public class LPAnnouncementModel implements IAnnouncementModel {
    public String content;
    public String link;

    public LPAnnouncementModel(String content, String link) {
        this.content = content;
        this.link = link;
    }

    public String getContent() {
        return content;
    }

    public String getLink() {
        return link;
    }
}
