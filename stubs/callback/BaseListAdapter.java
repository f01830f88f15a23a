/*
 * Stand-in for the synergy (PC connect) SDK's app-side response callback (outside this program;
 * no registry serves it): what the response router hands on. The README names it.
 */
package callback;

import com.oplus.synergy.api.Response;

public interface BaseListAdapter {
    void onCallback(Response response);

    void onWebSocketConnected();

    void onWebSocketDisConnected();
}
