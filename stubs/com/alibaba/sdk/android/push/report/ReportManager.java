/*
 * Stand-in for the delivery report manager of the Alibaba cloud push SDK (not on a registry here),
 * which tells the push server that a message arrived. That server is not rebuilt, so there is
 * nothing to report to.
 */
package com.alibaba.sdk.android.push.report;

import android.content.Context;

public class ReportManager {

    private static final ReportManager instance = new ReportManager();

    public static ReportManager getInstance(Context context) {
        return instance;
    }

    private ReportManager() {
    }

    public void reportPushArrive(String messageId, String traceInfo, int reportEvent) {
    }
}
