// The widget library's animation resource ids under the shortened holder name the code reads them from.
package iv;

import com.oplus.filemanager.R;

public final class a_2 {
    public static final int coui_open_slide_enter = R.anim.coui_open_slide_enter;
    public static final int coui_open_slide_exit = R.anim.coui_open_slide_exit;
    public static final int coui_close_slide_enter = R.anim.coui_close_slide_enter;
    public static final int coui_close_slide_exit = R.anim.coui_close_slide_exit;

    private a_2() {
    }
}
