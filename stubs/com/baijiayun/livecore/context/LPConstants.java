// Stand-in for the live core's constants.
package com.baijiayun.livecore.context;

public class LPConstants {
    public enum LPUserType {
        Student, Teacher, Assistant;

        public static LPUserType from(int type) {
            return type == 1 ? Teacher : type == 2 ? Assistant : Student;
        }
    }

    public enum LPResolutionType {
        _720(720);

        public final int typeValue;

        LPResolutionType(int typeValue) {
            this.typeValue = typeValue;
        }
    }

    public enum MediaSourceType { MainCamera, ExtCamera, ExtScreenShare, ExtMedia }

    public enum MessageType { Text, Reward }

    public enum MediaState { Normal, Unavailable, Backstage, PermissionDeny, Occupied, Other }

    public enum LPCDNResolution { ORIGINAL, HIGH }
}
