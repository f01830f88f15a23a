package com.heytap.cloudkit.libcommon.netrequest.bean;

import java.util.List;

/**
 * A user route as the cloud-kit server sends it: the hosts the user's transfers may go to.
 */
public class CalraDexRoute {
    private List<String> address;

    public List<String> getAddress() {
        return address;
    }
}
