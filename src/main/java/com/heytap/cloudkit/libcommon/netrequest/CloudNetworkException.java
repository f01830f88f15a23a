package com.heytap.cloudkit.libcommon.netrequest;

import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/**
 * Tells network failures (no route, DNS, refused or reset connection, timeout, TLS) from other
 * errors of a cloud-kit request.
 */
public final class CloudNetworkException {
    private CloudNetworkException() {
    }

    public static boolean isNetworkException(Throwable e) {
        return e instanceof SocketTimeoutException || e instanceof UnknownHostException
                || e instanceof ConnectException || e instanceof NoRouteToHostException
                || e instanceof SocketException || e instanceof SSLException;
    }
}
