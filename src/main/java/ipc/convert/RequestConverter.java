/*
 * Builds a com.heytap.epona Request from a com.oplus.epona Request, copying its component name,
 * action name and bundle. convert casts its argument, so any other type throws ClassCastException.
 */
package ipc.convert;

import com.heytap.epona.Request;

public class RequestConverter implements Converter {
    public Request convertRequest(com.oplus.epona.Request request) {
        Request req = new Request.b_2()
                .c(request.getComponentName())
                .b(request.getActionName())
                .a();
        req.f(request.getBundle());
        return req;
    }

    @Override
    public Object convert(Object val) {
        return convertRequest((com.oplus.epona.Request) val);
    }
}
