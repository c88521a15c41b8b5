/*
 * Code and type are fixed when getFastResult builds the object. The response text is attached
 * afterwards by setResponse, which returns the same instance so the two calls can be chained.
 */
package com.fenlenia.lsplat.own;

/**
 * 请求结果：结果码和返回的 json 数据
 */
class Result {

    private final int code;
    private final int type;
    private String response;

    private Result(int code, int type) {
        this.code = code;
        this.type = type;
    }

    static Result getFastResult(int code, int type) {
        return new Result(code, type);
    }

    Result setResponse(String response) {
        this.response = response;
        return this;
    }

    int getCode() {
        return code;
    }

    String getResponse() {
        return response;
    }
}
