// The widget library's dimension resource ids under the shortened holder name the code reads them from.
package kv;

import com.oplus.filemanager.R;

public final class a_2 {
    public static final int coui_horizontal_single_btn_margin = R.dimen.coui_horizontal_single_btn_margin;

    private a_2() {
    }
}
