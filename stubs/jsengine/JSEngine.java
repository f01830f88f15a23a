// Stand-in for the web-view SDK's script bridge (the web-view SDK is not in the tree): it is put on the
// landing page under the name its host gives and offers the page no calls.
package jsengine;

import android.content.Context;

import webbridge.IWebActionHandler;

public class JSEngine implements IJSEngine {
    private final Context context;
    private final IWebActionHandler handler;

    public JSEngine(Context context, IWebActionHandler handler) {
        this.context = context;
        this.handler = handler;
    }
}
