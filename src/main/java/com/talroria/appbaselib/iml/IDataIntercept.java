/*
 * Claims replies by command and code before ResponseReceiver broadcasts them.
 */
package com.talroria.appbaselib.iml;

public interface IDataIntercept {

    void handle(int cmd, int code, String response);

    boolean intercept(int cmd, int code);
}
