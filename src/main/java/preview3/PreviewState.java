package preview3;

import com.velvatra.common.MyApplication;
import com.velvatra.common.utils.WindowUtils;
import com.velvatra.common.utils.PreferenceUtils;

/**
 * Stores and reads the file preview switch.
 */
public final class PreviewState {
    public static final PreviewState INSTANCE = new PreviewState();

    private static final String PREF_NAME_PREVIEW = "preview_state";
    private static final String PREF_KEY_PREVIEW_STATE = "preview_state_key";

    /**
     * Gets file preview state, default is false.
     */
    public static boolean isPreviewEnabled() {
        // A missing preference reads as false, so the preview stays off until
        // setPreviewEnabled(true) is called.
        return PreferenceUtils.getBoolean(PREF_NAME_PREVIEW, PREF_KEY_PREVIEW_STATE, false);
    }

    /**
     * Whether the preview is shown: the preference is on and the screen is not small.
     */
    public static boolean isPreviewVisible() {
        // Turning the switch on is not enough. On a small screen the preview stays hidden, while
        // the saved value is kept.
        return isPreviewEnabled() && !WindowUtils.isSmallScreen(MyApplication.getContext());
    }

    /**
     * Saves the file preview state.
     *
     * @param value
     *           : the value of preview.
     */
    public static void setPreviewEnabled(boolean value) {
        PreferenceUtils.putValue(PREF_NAME_PREVIEW, PREF_KEY_PREVIEW_STATE, value);
    }
}
