/*
 * Declares a callback that receives the clicked view, its position and the item of type T.
 */
package app.preview2;

import android.view.View;

public interface ItemClickListener<T> {
    void onItemClick(View view, int position, T item);
}
