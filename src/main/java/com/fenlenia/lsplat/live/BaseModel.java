package com.fenlenia.lsplat.live;

/**
 * A value published by a view model together with the code of the answer that gave it.
 */
public class BaseModel<T> {

    private int code;
    private T value;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
