// Stand-in for the widget library's single-line input card: a card holding one edit text, built from
// the layout a subclass names or, without one, in code (in a card row), with an error line under it
// when asked.
package com.garberex.appcompat.edittext;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garberex.appcompat.input.COUIInputListSelectedItemLayout;
import com.oplus.filemanager.R;

public class COUICardSingleInputView extends LinearLayout {

    private static final int EDIT_TEXT_PADDING_DP = 12;

    private COUIEditText editText;
    private TextView errorView;

    public COUICardSingleInputView(Context context) {
        this(context, null);
    }

    public COUICardSingleInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUICardSingleInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        G(context, attrs);
    }

    /** The card's edit text. */
    public COUIEditText getEditText() {
        return editText;
    }

    /** Builds the card's content. */
    public void G(Context context, AttributeSet attrs) {
        int layout = getLayoutResId();
        if (layout != 0) {
            LayoutInflater.from(getContext()).inflate(layout, this, true);
        }
        editText = findEditText(this);
        if (editText == null) {
            // The card row (single_card) that holds the edit text.
            COUIInputListSelectedItemLayout card = new COUIInputListSelectedItemLayout(getContext());
            card.setId(R.id.single_card);
            editText = new COUIEditText(getContext());
            card.addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            addView(card, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        editText.setPadding(editText.getPaddingLeft(), getEdittextPaddingTop(), editText.getPaddingRight(), getEdittextPaddingBottom());
    }

    /** The layout the card is built from; 0 builds it in code. */
    public int getLayoutResId() {
        return 0;
    }

    public int getEdittextPaddingTop() {
        return (int) (EDIT_TEXT_PADDING_DP * getResources().getDisplayMetrics().density);
    }

    public int getEdittextPaddingBottom() {
        return (int) (EDIT_TEXT_PADDING_DP * getResources().getDisplayMetrics().density);
    }

    /** Shows the message as an error under the field; null or empty clears it. */
    public void showError(CharSequence message) {
        boolean error = !TextUtils.isEmpty(message);
        if (errorView == null) {
            errorView = new TextView(getContext());
            errorView.setTextColor(Color.RED);
            addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        errorView.setText(message);
        errorView.setVisibility(error ? View.VISIBLE : View.GONE);
        if (editText != null) {
            editText.setErrorState(error);
        }
    }

    /** showError. */
    public void J(CharSequence message) {
        showError(message);
    }

    private static COUIEditText findEditText(View view) {
        if (view instanceof COUIEditText) {
            return (COUIEditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                COUIEditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
