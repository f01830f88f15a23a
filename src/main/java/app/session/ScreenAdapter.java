/*
 * Common contract for applying screen adaptation to a context, reporting through the callback.
 */
package app.session;

import android.content.Context;

import adaptation.AdaptationCallback;

/**
 * 适配屏幕变化的统一接口。
 */
public interface ScreenAdapter {

    void adapt(Context context, AdaptationCallback callback);
}
