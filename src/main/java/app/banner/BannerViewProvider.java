/*
 * Declares what a banner view source must do: set up with the Application, create a View, bind it
 * in a coroutine scope and recycle it.
 */
package app.banner;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import kotlinx.coroutines.CoroutineScope;

public interface BannerViewProvider {
    void bindView(CoroutineScope scope, View view);

    void recycleView(View view);

    boolean isReady();

    void initialize(Application application);

    View createView(Context context, ViewGroup parent);
}
