package app.intent;

import android.content.Intent;

import app.intent.KeyDataResolver.KeyDataBean;

/**
 * 单个 Action 的处理接口，保持 {@link android.content.Intent} 级别，负责将 Intent 转为 KeyDataBean。
 */
public interface IntentActionHandler extends KeyDataResolver {

    /**
     * Converts a single Intent into a KeyDataBean; the DragStateDefaults members come with the
     * interface.
     */
    KeyDataBean handleIntent(Intent intent);
}
