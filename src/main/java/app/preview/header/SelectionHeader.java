/*
 * Exposes a preview header's selection view, its title and subtitle text views, its size in bytes
 * and a selectable toggle.
 */
package app.preview.header;

import androidx.appcompat.widget.AppCompatTextView;

import com.oplus.filemanager.preview.widget.SelectionHeapUpView;

public interface SelectionHeader {
    SelectionHeapUpView getSelectionView();
    void setSelectable(boolean selectable);
    AppCompatTextView getTitleView();
    AppCompatTextView getSubtitleView();
    Long getSizeBytes();
}
