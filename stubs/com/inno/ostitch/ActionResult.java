package com.inno.ostitch;

/*
 * Stand-in for the component router's result holder (com.inno.ostitch; no registry serves it): a code
 * (0 success, negative failure) and the action's return value. The wrappers read the value under
 * several names (result, value, data), all the same field.
 */
public class ActionResult<T> {
    private int code = -1;
    private T result;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public T getValue() {
        return result;
    }

    public void setValue(T value) {
        this.result = value;
    }

    public T getData() {
        return result;
    }

    public void setData(T data) {
        this.result = data;
    }

    public T data() {
        return result;
    }

    @Override
    public String toString() {
        return "ActionResult{code=" + code + ", result=" + result + "}";
    }
}
