/*
 * Configures AbstractPrivateInterceptor with code 403 and its own log tag.
 */
package cloud.landevex;

public class Code403Interceptor extends AbstractPrivateInterceptor {
    public Code403Interceptor() {
        super(403, "Interceptor.Code403");
    }
}
