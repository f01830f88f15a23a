// Stand-in for the brand ad SDK core's init holder (the SDK core is not in the tree and nothing in the
// app starts it): it holds no init params, so a check for them finds the SDK not started.
package com.ixtavio.acs.base.ad.api;

import com.ixtavio.acs.base.ad.api.params.InitParams;

public final class InitParamsTools {
    private InitParamsTools() {
    }

    public static InitParams getInitParams() {
        return null;
    }
}
