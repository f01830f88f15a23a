// The widget library's colour resource ids under the shortened holder name the code reads them from.
package iv;

import com.oplus.filemanager.R;

public final class e_2 {
    public static final int coui_color_label_on_color = R.color.coui_color_label_on_color;

    private e_2() {
    }
}
