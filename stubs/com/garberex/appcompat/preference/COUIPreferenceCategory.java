// Stand-in for the widget library's preference category: an androidx PreferenceCategory whose title
// row can carry a clickable filter text.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

public class COUIPreferenceCategory extends PreferenceCategory {
    private View.OnClickListener filterClickListener;
    private CharSequence filterText;

    public COUIPreferenceCategory(Context context) {
        super(context);
    }

    public COUIPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View summary = holder.findViewById(android.R.id.summary);
        if (summary instanceof TextView && filterText != null) {
            ((TextView) summary).setText(filterText);
            summary.setVisibility(View.VISIBLE);
        }
        if (summary != null) {
            summary.setOnClickListener(filterClickListener);
        }
    }

    /** setLayoutResource. */
    public void y0(int layoutResId) {
        setLayoutResource(layoutResId);
    }

    /** setLayoutResource, under the name the open-mode settings' spacer category calls. */
    public void u0(int layoutResId) {
        setLayoutResource(layoutResId);
    }

    /** Sets the listener told when the title row's filter text is tapped. */
    public void i1(View.OnClickListener listener) {
        filterClickListener = listener;
        notifyChanged();
    }

    /** Sets the title row's filter text. */
    public void h1(CharSequence text) {
        filterText = text;
        notifyChanged();
    }
}
