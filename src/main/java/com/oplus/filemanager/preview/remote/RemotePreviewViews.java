/*
 * Extends the preview info view contract with getters for the views a preview screen fills in: an
 * open button, footer and content layouts, size, time and title texts, a divider, a scroll view,
 * an icon and a snippet view.
 */
package com.oplus.filemanager.preview.remote;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.garberex.appcompat.button.COUIButton;
import com.velvatra.common.view.TextViewSnippet;
import com.oplus.filemanager.preview.core.PreviewInfoView;
import com.oplus.filemanager.preview.widget.PreviewScrollView;

public interface RemotePreviewViews extends PreviewInfoView {
    COUIButton getOpenButton();

    ConstraintLayout getFooterLayout();

    ConstraintLayout getContentLayout();

    AppCompatTextView getSizeView();

    AppCompatTextView getSizeView2();

    AppCompatTextView getTimeView();

    View getDividerView();

    PreviewScrollView getScrollView();

    AppCompatImageView getIconView();

    AppCompatTextView getTitleView();

    TextViewSnippet getSnippetView();
}
