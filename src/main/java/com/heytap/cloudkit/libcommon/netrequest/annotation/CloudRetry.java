package com.heytap.cloudkit.libcommon.netrequest.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Retry rule of a service (class) or of one of its methods: retry type "1" retries network
 * failures (HttpRetryInterceptor), "2" server errors (ServerErrorRetryInterceptor).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface CloudRetry {
    String[] retryTypes();

    int maxRetryCount();

    /** Milliseconds. */
    long retryInterval();
}
