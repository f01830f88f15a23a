package app.fileaction;

import android.content.Context;

import androidx.lifecycle.Lifecycle;

import base.SelectionViewModel;
import app.lifecycle.FragmentNavigator;

import java.util.List;

import ui.hooks.ActionHandle;
import ui.hooks.ActivityHook;

public interface FileActionProvider extends FragmentNavigator {

    ActivityHook bindLifecycle(Lifecycle lifecycle, SelectionViewModel viewModel);

    boolean isSupported(Object actionType);

    ActionHandle getFileActionDelete(Context context, List files, boolean confirm, int offset, int count, boolean flag);

    void onCreate(Context context);

    void onDestroy(Context context);

    String resolveFileName(String path, String name, ResultListener callback);

    static abstract class DefaultArgs {

        // Bits of defaultMask mark the arguments that take their default value.
        public static ActionHandle getFileActionDelete(FileActionProvider provider, Context context, List files, boolean confirm, int offset, int count, boolean flag, int defaultMask, Object superMarker) {
            // A non-null superMarker marks a super call, which is always rejected.
            if(superMarker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getFileActionDelete");
            } else {
                // Mask bits: 4 sets confirm to false, 8 sets offset to 0, 16 sets count to 0, and
                // 32 sets flag to false. Context and files are always passed as given.
                return provider.getFileActionDelete(context, files, (defaultMask & 4) != 0?false:confirm, (defaultMask & 8) != 0?0:offset, (defaultMask & 16) != 0?0:count, (defaultMask & 32) != 0?false:flag);
            }
        }
    }
}
