// The widget library's drawable resource ids under the shortened holder name the code reads them from.
package iv;

import com.oplus.filemanager.R;

public final class g_2 {
    public static final int coui_back_arrow = R.drawable.coui_back_arrow;

    private g_2() {
    }
}
