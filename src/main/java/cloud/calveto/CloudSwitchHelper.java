package cloud.calveto;

import android.content.Context;

import com.heytap.cloudkit.libsync.cloudswitch.bean.CloudSwitchObserver;

import switchsettings.SwitchSettings;

/**
 * Thin wrappers over SwitchSettings.Store using the context's resolver; each call goes through a
 * content resolver.
 */
public abstract class CloudSwitchHelper {

    /**
     * 注册数据观察者
     */
    public static void registerObserver(Context context, String key, CloudSwitchObserver observer) {
        // notifyForDescendants is false, so the observer fires only for this key's exact URI.
        context.getContentResolver().registerContentObserver(SwitchSettings.Store.getUriFor(key), false, observer);
    }

    /**
     * 反注册观察者
     */
    public static void unregisterObserver(Context context, CloudSwitchObserver observer) {
        // Removes the observer from every key it was registered on.
        context.getContentResolver().unregisterContentObserver(observer);
    }

    /**
     * 写入boolean类型数据
     *
     * @param context  上下文
     * @param key      唯一标识
     * @param newValue 写入的值
     */
    public static boolean putBoolean(Context context, String key, int newValue) {
        // Stored with putInt; the caller chooses the int that stands for the boolean.
        return SwitchSettings.Store.putInt(context.getContentResolver(), key, newValue);
    }

    /**
     * 写入long类型数据
     *
     * @param context  上下文
     * @param key      唯一标识
     * @param newValue 写入的值
     */
    public static boolean putLong(Context context, String key, long newValue) {
        return SwitchSettings.Store.putLong(context.getContentResolver(), key, newValue);
    }

    /**
     * 写入字符串类型数据
     *
     * @param context 上下文
     * @param key     唯一标识
     * @param value   写入的值
     */
    public static boolean putString(Context context, String key, String value) {
        return SwitchSettings.Store.putString(context.getContentResolver(), key, value);
    }

    /**
     * 读取int类型数据
     *
     * @param context  上下文
     * @param key      唯一标识
     * @param paramInt 默认值
     */
    public static int getInt(Context context, String key, int paramInt) {
        return SwitchSettings.Store.getInt(context.getContentResolver(), key, paramInt);
    }

    /**
     * 读取long类型数据
     *
     * @param context   上下文
     * @param key       唯一标识
     * @param defResult 默认值
     */
    public static long getLong(Context context, String key, long defResult) {
        return SwitchSettings.Store.getLong(context.getContentResolver(), key, defResult);
    }

    /**
     * 读取String类型数据
     *
     * @param context 上下文
     * @param key     唯一标识
     */
    public static String getString(Context context, String key) {
        return SwitchSettings.Store.getString(context.getContentResolver(), key);
    }
}
