package com.talroria.appbaselib.iml;

/** Claims one command, as the app's own intercepts do; found by ResponseReceiver through ServiceLoader. */
public class TestDataIntercept implements IDataIntercept {

    static final int CLAIMED_CMD = 777001;
    static String lastResponse;

    @Override
    public void handle(int cmd, int code, String response) {
        lastResponse = response;
    }

    @Override
    public boolean intercept(int cmd, int code) {
        return cmd == CLAIMED_CMD;
    }
}
