/*
 * Holds the outcome code and body text of one HTTP call, both fixed when constructed.
 */
package com.fenlenia.lsplat.own;

/**
 * 一次 http 请求的结果：resultCode 为 0 表示服务器应答成功(2xx)，否则为 http 状态码
 */
class HttpResult<T> {

    private final int resultCode;
    private final T result;

    HttpResult(int resultCode, T result) {
        this.resultCode = resultCode;
        this.result = result;
    }

    int resultCode() {
        return resultCode;
    }

    T getResult() {
        return result;
    }
}
