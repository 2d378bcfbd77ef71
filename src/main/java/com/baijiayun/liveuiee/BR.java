/*
 * Maps eleven names to the consecutive int constants 0 through 10, with _all taking 0; the
 * uniplugin liveui BR class holds the same names and values.
 */
package com.baijiayun.liveuiee;

public class BR {
    public static final int _all = 0;
    public static final int chatFragment = 1;
    public static final int checkUnique = 2;
    public static final int errorFragment = 3;
    public static final int errorModel = 4;
    public static final int handsupViewModel = 5;
    public static final int loadingFragment = 6;
    public static final int message = 7;
    public static final int pptviewmodel = 8;
    public static final int user = 9;
    public static final int viewmodel = 10;
}
