// Stand-in for the uni-app SDK's module base class: the host sets mUniSDKInstance before calling a method.
package io.dcloud.feature.uniapp.common;

public class UniModule {
    public UniSDKInstance mUniSDKInstance;
}
