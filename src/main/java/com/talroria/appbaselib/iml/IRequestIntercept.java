package com.talroria.appbaselib.iml;

/**
 * Implementations are found through ServiceLoader by Request. The first whose intercept returns
 * true handles the command instead of the SEND_REQUEST broadcast.
 */
public interface IRequestIntercept {

    boolean intercept(int cmd);

    void handle(int cmd, String request, int sureCmd);
}
