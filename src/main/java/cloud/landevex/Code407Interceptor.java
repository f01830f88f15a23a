/*
 * Configures AbstractPrivateInterceptor with code 407 and its own log tag.
 */
package cloud.landevex;

public class Code407Interceptor extends AbstractPrivateInterceptor {
    public Code407Interceptor() {
        super(407, "Interceptor.Code407");
    }
}
