// The widget library's drawable resource ids under the shortened holder name the code reads them from.
package kw;

import com.oplus.filemanager.R;

public final class c_2 {
    public static final int coui_menu_ic_cancel = R.drawable.coui_menu_ic_cancel;

    private c_2() {
    }
}
