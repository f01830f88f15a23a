/*
 * Picks a tablet or phone ScreenAdapter the first time adapt is called, using DeviceTypeChecker,
 * then forwards every adapt call to it. The chosen adapter is cached in the field and never
 * replaced, so a device check that later answers differently has no effect.
 */
package app.session;

import android.content.Context;

import adaptation.AdaptationCallback;

import device.DeviceTypeChecker;

/**
 * 根据设备类型选择 {@link ScreenAdapter} 的实现。
 */
public class ScreenAdapterSelector implements ScreenAdapter {

    /**
     * Null until selectAdapter runs. adapt always calls selectAdapter first, so it is set before
     * use.
     */
    public ScreenAdapter adapter;

    public abstract static class ScreenAdapterSelectorHolder {
        public static ScreenAdapterSelector INSTANCE = new ScreenAdapterSelector();

        public static ScreenAdapterSelector getInstance() {
            return INSTANCE;
        }
    }

    public static ScreenAdapterSelector getInstance() {
        return ScreenAdapterSelectorHolder.getInstance();
    }

    public ScreenAdapterSelector() {
    }

    public final void selectAdapter(Context context) {
        // Keeps the first choice and skips the device check on every later call.
        if (adapter != null) return;

        if (DeviceTypeChecker.isTablet(context)) {
            adapter = new TabletScreenAdapter();
        } else {
            adapter = new PhoneScreenAdapter();
        }
    }

    @Override
    public void adapt(Context context, AdaptationCallback callback) {
        selectAdapter(context);
        adapter.adapt(context, callback);
    }
}
