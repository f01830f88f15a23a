package viewcallback;

import android.view.View;

/**
 * Callback given a view's changed text with start, before and count values.
 */
public interface ViewTextListener {
    void onTextChanged(View view, CharSequence text, int start, int before, int count);
}
