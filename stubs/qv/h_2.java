// The widget library's style resource ids under the shortened holder name the code reads them from.
package qv;

import com.oplus.filemanager.R;

public final class h_2 {
    public static final int COUIAlertDialog_Bottom = R.style.COUIAlertDialog_Bottom;
    public static final int COUIAlertDialog_List_Bottom = R.style.COUIAlertDialog_List_Bottom;

    private h_2() {
    }
}
