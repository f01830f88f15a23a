// The widget library's dimension resource ids under the shortened holder name the code reads them from.
package iv;

import com.oplus.filemanager.R;

public final class f_2 {
    public static final int coui_single_larger_btn_width = R.dimen.coui_single_larger_btn_width;

    private f_2() {
    }
}
