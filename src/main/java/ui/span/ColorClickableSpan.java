/*
 * Clickable text span that forwards clicks to an optional listener and draws its text in a color
 * chosen by state.
 */
package ui.span;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import colors.ColorRes;
import androidx.appcompat.content.res.AppCompatResources;

public class ColorClickableSpan extends ClickableSpan {
    public ColorStateList textColor;
    public Context context;
    public OnSpanClickListener listener;

    public ColorClickableSpan(Context context) {
        this.context = context;
    }

    public void setClickListener(OnSpanClickListener spanClick) {
        this.listener = spanClick;
    }

    @Override
    public void onClick(View widget) {
        // Clicks do nothing until setClickListener has supplied a listener.
        if (listener != null) {
            listener.onSpanClick();
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        textColor = AppCompatResources.getColorStateList(context, ColorRes.coui_clickable_text_color);
        ds.setColor(textColor.getColorForState(ds.drawableState, 0));
    }

    public interface OnSpanClickListener {
        void onSpanClick();
    }
}
