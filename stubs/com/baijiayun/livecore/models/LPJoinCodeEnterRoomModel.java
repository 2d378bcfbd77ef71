// Stand-in for the live core's join-code enter model.
package com.baijiayun.livecore.models;

import java.io.Serializable;

public class LPJoinCodeEnterRoomModel implements Serializable {
    public String code;
    public String nickName;

    public LPJoinCodeEnterRoomModel(String code, String nickName) {
        this.code = code;
        this.nickName = nickName;
    }
}
