// Stand-in for the live core's award notice: value.to is the awarded user's number, value.key the award.
package com.baijiayun.livecore.models;

import java.util.Map;

public class LPAwardModel {
    public Value value = new Value();
    public boolean isFromCache;

    public static class Value {
        public String to = "";
        public String key = "";
        public Map<String, Record> recordAward;
    }

    public static class Record {
        public int count;
        public String name;
    }
}
