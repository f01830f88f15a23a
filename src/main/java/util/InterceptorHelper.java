package util;

import java.lang.annotation.Annotation;

import okhttp3.Request;
import retrofit2.Invocation;

/**
 * Reads the annotations of the Retrofit service method that made a request (Retrofit tags each
 * request with its Invocation).
 */
public final class InterceptorHelper {
    private InterceptorHelper() {
    }

    /** The annotation on the calling service method, or null (no such annotation, or not a Retrofit call). */
    public static Annotation getMethodAnnotation(Request request, Class<? extends Annotation> annotationClass) {
        Invocation invocation = request.tag(Invocation.class);
        return invocation == null ? null : invocation.method().getAnnotation(annotationClass);
    }
}
