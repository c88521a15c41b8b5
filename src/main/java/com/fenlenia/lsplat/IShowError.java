package com.fenlenia.lsplat;

/**
 * A screen that can show a request error itself (TipsMessageHandler hands it the text).
 */
public interface IShowError {

    void receiverError(String errorMsg);
}
