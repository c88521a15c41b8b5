/*
 * Application subclass built on the SDK's AApplication, with a helper that returns the name of the
 * process running the calling pid.
 */
package com.fenlenia.lsplat.iot;

import android.content.Context;

import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.sdk.framework.AApplication;

public class HSApplication extends AApplication {
    public HSApplication() {
    }

    public String getHsProcessName(Context context) {
        String s = ThreadTools.getProcessName(context, android.os.Process.myPid());
        return s;
    }
}
