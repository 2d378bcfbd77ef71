// Stand-in for the live core's recharge order parameters.
package com.baijiayun.livecore.models.livereward;

public class LPRechargeParamsModel {
    public String code;
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageField;
    public String noncestr;
    public String timestamp;
    public String sign;
}
