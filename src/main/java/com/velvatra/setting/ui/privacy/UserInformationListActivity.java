/*
 * Shows a read-only statement screen built from a raw text resource. initView sets up the toolbar
 * and scroll view, focuses the statement TextView, then calls initStatementText. initStatementText
 * reads the raw file line by line through initText, replaces string-resource references via
 * getTranslateLineText and translateUrlStrings, parses the joined text as HTML, and adds a
 * non-underlined summary-colored span over each URL span. statementText must already be set when
 * initStatementText runs, because setText is called on it without a null check.
 */
package com.velvatra.setting.ui.privacy;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import appcommon.AppContextHolder;

import apputils.AppLogger;
import apputils.StatusBarUtil;

import com.garberex.appcompat.toolbar.COUIToolbar;
import com.velvatra.common.base.BaseVMActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import p0.c0_2;

import settingres.SettingColors;
import settingres.SettingDimens;
import settingres.SettingIds;
import settingres.SettingLayouts;
import settingres.SettingRaw;

import textutils.TextViewUtils;

public final class UserInformationListActivity extends BaseVMActivity {

    /**
     * Assigned in initView and null until then.
     */
    public TextView statementText;

    public static final Companion Companion = new Companion();

    public static final String TAG = "UserInformationListActivity";

    /** Matches a string resource reference such as "@string/name_1". */
    public static final Pattern STRING_PATTERN = Pattern.compile("@.*?_[\\d]{1,3}");

    /** Matches a URL string resource reference such as "@string/url_name_1". */
    public static final Pattern URL_STRING_PATTERN = Pattern.compile("@string/url_([\\w]*)_[\\d]{1,3}");

    /**
     * Scales the view's current line height in setLineSpacing; a 40 px line becomes 41.6 px.
     */
    public static final float LINE_SPACING_MULTIPLIER = 1.04f;

    public static final class Companion {
        public Companion() {
        }

        /**
         * A null activity is ignored, and any exception from startActivity is caught and logged
         * under the tag, so callers never see a failed launch.
         */
        public final void start(Activity activity) {
            if (activity != null) {
                try {
                    activity.startActivity(new Intent(activity, UserInformationListActivity.class));
                } catch (Exception e) {
                    AppLogger.error(getTag(), "start: " + e.getMessage());
                }
            }
        }

        public final String getTag() {
            return UserInformationListActivity.TAG;
        }
    }

    /** Shows a link without underline in the summary color; clicking it does nothing. */
    public final class SummaryColorSpan extends ClickableSpan {
        public SummaryColorSpan() {
        }

        @Override
        public void onClick(View view) {
        }

        /**
         * super runs first so the base link styling is applied, then the underline and color it
         * set are overridden.
         */
        @Override
        public void updateDrawState(TextPaint textPaint) {
            super.updateDrawState(textPaint);
            textPaint.setUnderlineText(false);
            textPaint.setColor(UserInformationListActivity.this.getColor(SettingColors.summary_color));
        }
    }

    @Override
    public void initView() {
        this.statementText = (TextView) findViewById(SettingIds.statement_text);
        View toolBarView = findViewById(SettingIds.tool_bar);
        COUIToolbar toolbar = (COUIToolbar) toolBarView;
        toolbar.setTitle("");
        s0(toolbar);
        g.a_2 actionBar = j0();
        actionBar.s(true);
        int statusBarHeight = StatusBarUtil.INSTANCE.getStatusBarHeight();
        Resources resources = AppContextHolder.INSTANCE.getAppContext().getResources();
        int marginTopId = SettingDimens.tab_searchview_margin_top;
        // Top padding is the status bar height plus a dimension read from the application
        // context's resources; an 80 px status bar with a 24 px margin gives 104 px.
        toolbar.setPadding(0, statusBarHeight + resources.getDimensionPixelOffset(marginTopId), 0, 0);
        View scrollView = findViewById(SettingIds.scroll_view);
        c0_2.H0((NestedScrollView) scrollView, true);
        TextView textView = this.statementText;
        if (textView != null) {
            textView.setFocusable(true);
        }
        TextView textView2 = this.statementText;
        if (textView2 != null) {
            textView2.requestFocus();
        }
        // This must come after statementText is assigned above, because initStatementText uses the
        // field without a null check.
        initStatementText();
    }

    @Override
    public void initListeners() {
    }

    /**
     * Works on a copy of the input spans. Each URLSpan stays attached, and a SummaryColorSpan is
     * added over the same range with the same flags.
     */
    public final SpannableStringBuilder replaceUrlSpans(Spanned spanned) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spanned);
        // The spans are collected once before the loop, so the spans added inside it are never
        // revisited.
        URLSpan[] urlSpans = spannableStringBuilder.getSpans(0, spanned.length(), URLSpan.class);
        int length = urlSpans.length;
        int index = 0;
        while (index < length) {
            URLSpan urlSpan = urlSpans[index];
            index++;
            spannableStringBuilder.setSpan(new SummaryColorSpan(), spannableStringBuilder.getSpanStart(urlSpan), spannableStringBuilder.getSpanEnd(urlSpan), spannableStringBuilder.getSpanFlags(urlSpan));
        }
        return spannableStringBuilder;
    }

    /** Replaces the first string resource reference in the line with its text, then the URL references. */
    public final String getTranslateLineText(String text) {
        try {
            Resources resources = getResources();
            // The lazy .*? ends the match at the first underscore followed by one to three digits,
            // so in "go @string/a_b_12 now" the match is "@string/a_b_12". Only this first match
            // is handled here, though replace() swaps every copy of that same text.
            Matcher matcher = STRING_PATTERN.matcher(text);
            if (matcher.find()) {
                String group = matcher.group();
                if (group == null) {
                    return text;
                }
                // getIdentifier returns 0 when no resource matches, and getText(0) then throws;
                // the catch below returns the line unchanged. If translateUrlStrings throws, the
                // line keeps only the first replacement.
                int identifier = resources.getIdentifier(group, "", getPackageName());
                AppLogger.debug(TAG, "strName:" + group + ",id:" + identifier + ",res.getText(id)=" + resources.getText(identifier));
                if (text != null) {
                    text = text.replace(group, resources.getText(identifier).toString());
                }
                return translateUrlStrings(text, resources);
            }
        } catch (Exception e) {
            AppLogger.debug(TAG, "getTranslateLineText error occurred with : " + e.getMessage());
        }
        return text;
    }

    /** Replaces every URL string resource reference found in the original text with its text. */
    public final String translateUrlStrings(String text, Resources resources) {
        String replaced;
        // Matching runs over the original text while replacements build up in result, so
        // "@string/url_a_1" and "@string/url_b_2" are replaced one after the other. An unresolved
        // name makes getText throw out of this method, and getTranslateLineText catches it.
        Matcher matcher = URL_STRING_PATTERN.matcher(text);
        if (matcher == null) {
            return text;
        }
        String result = text;
        while (matcher.find()) {
            String group = matcher.group();
            if (group != null) {
                int identifier = resources.getIdentifier(group, "", getPackageName());
                AppLogger.debug(TAG, "111strName:" + group + ",id:" + identifier + ",res.getText(id)=" + resources.getText(identifier));
                if (result == null) {
                    replaced = null;
                } else {
                    replaced = result.replace(group, resources.getText(identifier).toString());
                }
                result = replaced;
            }
        }
        return result;
    }

    /**
     * Reads the raw resource as UTF-8 and appends each translated line with no separator, so the
     * file's line breaks never reach Html.fromHtml. If reading fails partway through, the lines
     * appended so far are still returned.
     */
    public final StringBuilder initText() {
        StringBuilder builder = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(getResources().openRawResource(SettingRaw.user_information_list), StandardCharsets.UTF_8));
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                String translated = getTranslateLineText(readLine);
                if (translated != null) {
                    builder.append(translated);
                }
            }
        } catch (Exception e) {
            AppLogger.debug(TAG, "initText error occurred with : " + e.getMessage());
        } finally {
            // The reader is closed in finally whether reading ended normally or by an exception,
            // and a close failure is only logged.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                    AppLogger.debug(TAG, "initText close reader error occurred with : " + e.getMessage());
                }
            }
        }
        return builder;
    }

    public final void initStatementText() {
        StringBuilder text = initText();
        // Html.fromHtml turns markup such as links into spans, which replaceUrlSpans then
        // restyles.
        Spanned fromHtml = Html.fromHtml(String.valueOf(text));
        SpannableStringBuilder builder = replaceUrlSpans(fromHtml);
        TextView textView = this.statementText;
        textView.setText(builder);
        // The line height is scaled after setText, starting from the view's current line height.
        setLineSpacing(this.statementText, LINE_SPACING_MULTIPLIER);
    }

    @Override
    public void handleEvent(String event, String value) {
    }

    /**
     * A null view is ignored.
     */
    public final void setLineSpacing(TextView textView, float multiplier) {
        if (textView != null) {
            TextViewUtils.setLineHeight(textView, textView.getLineHeight() * multiplier);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The home item closes this activity and reports the event as handled; all other items go
        // to the base class.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onDataLoaded() {
    }

    @Override
    public int getLayoutId() {
        // initView looks up the tool_bar, scroll_view and statement_text ids in the views built
        // from this layout.
        return SettingLayouts.activity_user_information_list;
    }
}
