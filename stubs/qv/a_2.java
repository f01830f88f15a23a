// The widget library's animation resource ids under the shortened holder name the code reads them from.
package qv;

import com.oplus.filemanager.R;

public final class a_2 {
    public static final int coui_bottom_dialog_enter = R.anim.coui_bottom_dialog_enter;
    public static final int coui_bottom_dialog_exit = R.anim.coui_bottom_dialog_exit;

    private a_2() {
    }
}
