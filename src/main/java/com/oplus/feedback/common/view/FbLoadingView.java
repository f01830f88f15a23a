/*
 * Shows a loading panel: the constructor inflates a layout into this RelativeLayout, looks up the
 * container and the progress bar, then calls applyLoadingStyle. That call sets the container's
 * background color and swaps in a new indeterminate drawable that keeps the old drawable's bounds.
 */
package com.oplus.feedback.common.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.customer.feedback.sdk.R;

public final class FbLoadingView extends RelativeLayout {

    /**
     * Either view may be null when the inflated layout lacks its id, so applyLoadingStyle checks
     * each before use.
     */
    public final ProgressBar progressBar;
    public final View loadingContainer;

    public FbLoadingView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        inflate(context, R.layout.fb_loading_view, this);

        loadingContainer = findViewById(R.id.rl_loading);
        progressBar = findViewById(R.id.pb_loading);
        TextView tvLoading = findViewById(R.id.tv_loading);

        applyLoadingStyle();
    }

    public final void applyLoadingStyle() {
        Drawable newIndeterminateDrawable = getContext().getDrawable(R.drawable.fb_progress_anim);
        // The bounds are read before the drawable is replaced, because afterwards the old one is
        // gone.
        Rect bounds = null;
        Drawable indeterminateDrawable = progressBar != null ? progressBar.getIndeterminateDrawable() : null;
        if (indeterminateDrawable != null) {
            bounds = indeterminateDrawable.getBounds();
        }
        if (loadingContainer != null) {
            loadingContainer.setBackgroundColor(getContext().getColor(R.color.fb_loading_container_background_color));
        }
        if (progressBar != null) {
            progressBar.setIndeterminateDrawable(newIndeterminateDrawable);
        }
        Drawable currentIndeterminateDrawable = progressBar != null ? progressBar.getIndeterminateDrawable() : null;
        if (currentIndeterminateDrawable != null) {
            // With no old drawable, the new one gets an empty Rect with all four edges at zero.
            currentIndeterminateDrawable.setBounds(bounds != null ? bounds : new Rect());
        }
    }

}
