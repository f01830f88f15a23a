package com.heytap.usercenter.accountsdk.http;

import androidx.lifecycle.LiveData;

import com.heytap.usercenter.accountsdk.model.BasicUserInfo;
import com.platform.usercenter.basic.core.mvvm.ApiResponse;
import com.platform.usercenter.basic.core.mvvm.CoreResponse;

import f10.o_2;

/**
 * Both methods send the same parameter to one path and differ only in how the result is returned.
 */
public interface UCServiceApi {
    @o_2("api/profile/v8.0/sdk/basic-info")
    d10.b_2<CoreResponse<BasicUserInfo>> reqSignInAccount(@f10.a_2 AccountBasicParam accountBasicParam);

    @o_2("api/profile/v8.0/sdk/basic-info")
    LiveData<ApiResponse<CoreResponse<BasicUserInfo>>> queryUserBasicInfo(@f10.a_2 AccountBasicParam accountBasicParam);
}
