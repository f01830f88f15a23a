package com.platform.usercenter.basic.core.mvvm;

/* Stand-in for the vendor account SDK's LiveData call result (sign-in service, not rebuilt). */
public class ApiResponse<T> {
    public T body;
    public String errorMessage;
}
