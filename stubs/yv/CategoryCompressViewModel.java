// The widget library's drawable resource ids under the shortened holder name the code reads them from.
package yv;

import com.oplus.filemanager.R;

public final class CategoryCompressViewModel {
    public static final int coui_menu_ic_checkbox_selected = R.drawable.coui_menu_ic_checkbox_selected;

    private CategoryCompressViewModel() {
    }
}
