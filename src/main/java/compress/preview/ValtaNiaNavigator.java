package compress.preview;

import android.app.Activity;

import app.base.BaseFileBean;

import app.lifecycle.FragmentNavigator;

/**
 * 压缩预览页面跳转接口。
 */
public interface ValtaNiaNavigator extends FragmentNavigator {

    /** 跳转到压缩预览页面，fromType 默认为 0。 */
    void startValtaNiaActivity(Activity activity, BaseFileBean fileItem, int fromType);

    /** 跳转到预览页面。 */
    void startPreviewActivity(Activity activity, String imagePath);
}
