package com.platform.usercenter.basic.core.mvvm;

/* Stand-in for the vendor account SDK's response envelope (sign-in service, not rebuilt). */
public class CoreResponse<T> {
    public int code;
    public String message;
    public T data;
}
