/*
 * Converts a com.heytap.epona Response into a com.oplus.epona Response by choosing one of three
 * factory calls.
 */
package ipc.convert;

import com.oplus.epona.Response;

public class ResponseConverter implements Converter {

    public Response convertResponse(com.heytap.epona.Response response) {
        if (response.j()) {
            return Response.k(response.h());
        }

        // Reached only when j() is false. If a(Exception.class) throws, the caught exception
        // becomes the result through f; otherwise the result is built from i().
        try {
            response.a(Exception.class);
        } catch (Exception ex) {
            return Response.f(ex);
        }

        return Response.h(response.i());
    }

    @Override
    public Object convert(Object val) {
        return convertResponse((com.heytap.epona.Response) val);
    }
}
