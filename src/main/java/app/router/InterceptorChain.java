/*
 * Passes a request through an ordered list of interceptors, handing each interceptor a copy of the
 * chain moved one index forward; once the index reaches the end of the list, the callback gets
 * Response.c(). The request, the callback and the fromRemote flag carry over unchanged to every
 * copy.
 */
package app.router;

import com.heytap.epona.Request;
import com.heytap.epona.Response;

import java.util.ArrayList;
import java.util.List;

public class InterceptorChain implements com.heytap.epona.e_2.a_2 {
    public final com.heytap.epona.a_2 callback;
    public final boolean fromRemote;
    public final int index;
    public final List<com.heytap.epona.e_2> interceptors = new ArrayList<>();
    public final Request request;

    public InterceptorChain(List list, int index, Request request, com.heytap.epona.a_2 callback, boolean fromRemote) {
        // Copies the given list, so later changes to the caller's list do not affect this chain.
        this.interceptors.addAll(list);
        this.index = index;
        this.request = request;
        this.callback = callback;
        this.fromRemote = fromRemote;
    }

    @Override
    public Request a() {
        return this.request;
    }

    @Override
    public com.heytap.epona.a_2 b() {
        return this.callback;
    }

    @Override
    public boolean c() {
        return this.fromRemote;
    }

    public final InterceptorChain copyAt(int i) {
        return new InterceptorChain(this.interceptors, i, this.request, this.callback, this.fromRemote);
    }

    @Override
    public void proceed() {
        int i = this.index;
        if (i < this.interceptors.size()) {
            // With two interceptors, index 0 calls interceptor 0 with a chain at 1 and index 1
            // calls interceptor 1 with a chain at 2, which then sends the callback the response.
            InterceptorChain next = copyAt(i + 1);
            this.interceptors.get(this.index).a(next);
            return;
        }
        this.callback.L0(Response.c());
    }
}
