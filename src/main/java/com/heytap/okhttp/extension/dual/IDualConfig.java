/*
 * Declares one boolean query that implementations answer for each NetworkType.
 */
package com.heytap.okhttp.extension.dual;

import com.heytap.common.bean.NetworkType;

public interface IDualConfig {
    boolean isDualNetworkCompensation(NetworkType networkType);
}
