/*
 * A Button that paints its own download-style look on top of the normal Button drawing. States 0
 * and 3 draw a solid rounded fill with centred text, and states 1 and 2 draw a progress bar whose
 * label changes colour where the bar passes under it. setProgressText feeds new values through a
 * 500 ms ValueAnimator that moves progress toward targetProgress and redraws each frame. On each
 * draw, onDraw calls drawContent, which runs drawBackground and then drawText; drawBackground
 * computes progressRatio and drawText reads it, so that order matters. When isNormal is set,
 * onDraw skips all of that and leaves the text to the Button itself.
 */
package com.ixtavio.overseas.ad.cmn.base.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

import com.ixtavio.overseas.ad.api.utils.AdLogUtils;
import com.ixtavio.overseas.ad.cmn.base.DimenIds;
import com.ixtavio.overseas.ad.cmn.base.StyleableIds;
import display.DensityUtils;

import java.text.DecimalFormat;

/**
 * 按钮自定义View，与原生按钮的区别在于，其有下载的效果
 */
public class DownloadProgressButton extends Button {
    /**
     * 下载进度
     */
    public float progress = -1;


    /**
     * 按钮圆角半径
     */
    public float buttonRadius;
    /**
     * 背景画笔
     */
    public Paint paint;

    /**
     * Paint for the label drawn by drawText. setProgressText and setCurrentText reset its size on
     * every call, independently of the Button's own text size.
     */
    public volatile TextPaint textPaint;


    /**
     * Label drawn by drawText. It reaches the Button through setText only when isNormal is true.
     */
    public CharSequence currentText = "";

    /**
     * OS样式
     */
    public int osStyle = 3;

    /**
     * 按钮默认文字大小
     */
    public float customizeFontSize = 0f;

    /**
     * 字体
     */
    public String fontFamily;

    /**
     * Used only by the isNormal branch of onDraw, so the plain fill does not disturb the style or
     * xfermode of paint.
     */
    public final Paint backgroundPaint = new Paint();

    /**
     * When true, onDraw paints a plain rounded fill under the Button's own text and skips
     * drawContent, and setCurrentText hands the text to setText instead of invalidating.
     */
    public boolean isNormal;

    /**
     * 字体未遮挡时的颜色
     */
    public int textNotCoverColor;

    /**
     * 字体覆盖颜色
     */
    public int textCoverColor;

    /**
     * 当前状态默认文字的颜色
     */
    public int textColorNormal;

    /**
     * 最终状态默认文字的颜色
     */
    public int textColorFinish;

    /**
     * 当前状态背景颜色
     */
    public int backgroundColorNormal;

    /**
     * 终止状态背景颜色
     */
    public int backgroundColorFinish;

    /**
     * 进度背景颜色
     */
    public int progressBackgroundColor;

    /**
     * 按钮中间背景颜色
     */
    public int progressBackgroundSecondColor;

    /**
     * 0 and 3 draw solid fills with the normal and finish colours, 1 and 2 draw the progress bar,
     * and any other value draws no custom content.
     */
    public int state = 0;

    private static final String TAG = "DownloadProgressButton";

    /**
     * 边框宽度
     */
    public float borderWidth;

    /**
     * initPaints sets these to 100 and 0. progressRatio is progress divided by maxProgress, and
     * setProgressText clamps its input against both.
     */
    public int maxProgress;
    public int minProgress;

    /**
     * 当前的进度和最大值的百分比
     */
    public float progressRatio;

    /**
     * 是否显示边框
     */
    public boolean showBorder;

    /**
     * 进度条动画
     */
    public ValueAnimator progressAnimator;

    /**
     * 进度值刷新时的目标进度值
     */
    public float targetProgress;

    public DownloadProgressButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both constructors end here, so initialisation and its exception handling live in one place.
     */
    public DownloadProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // An exception during setup is logged, not thrown, so the view is still built, but any
        // field after the failing step keeps its default.
        try {
            // In edit mode no paints or animator are created. onDraw checks isInEditMode too, so
            // drawContent is never reached there.
            if (!isInEditMode()) {
                initAttrs(context, attrs);
                initPaints();
                initAnimator();
            }
        } catch (Exception e) {
            AdLogUtils.e(TAG, e);
        }
        AdLogUtils.d(TAG, "isInEditMode..." + isInEditMode());

    }

    /**
     * 初始化画笔等
     */
    public final void initPaints() {
        // progress starts at -1 as a field and becomes 0 here, matching minProgress.
        maxProgress = 100;
        minProgress = 0;
        progress = 0;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);


        textPaint = new TextPaint();

        textPaint.setAntiAlias(true);
        textPaint.setTextSize(getTextSize());
        try {
            Typeface typeface = Typeface.DEFAULT;
            // fontFamily is read by initAttrs, so initAttrs must run before this method for a
            // custom font to apply.
            if (fontFamily != null) {
                typeface = Typeface.create(fontFamily, Typeface.NORMAL);
            }
            textPaint.setTypeface(typeface);
        } catch (Exception e) {
            AdLogUtils.e(TAG, e);
        }

        // Snapshot of the size set by XML. setProgressText and setCurrentText restore textPaint to
        // it later, even after setCurrentText has shrunk the Button's own size.
        customizeFontSize = getTextSize();

        AdLogUtils.d(TAG, "init...textSize = " + getTextSize());

        this.setLayerType(LAYER_TYPE_SOFTWARE, textPaint);
        // Both the bar and the text cover are measured from the left edge, so forcing LTR keeps
        // the progress growing left to right in every locale.
        this.setLayoutDirection(LAYOUT_DIRECTION_LTR);
        state = 0;
        invalidate();
    }

    /**
     * 进度变化刷新
     *
     * @param valueAnimator
     */
    public final void onProgressUpdate(ValueAnimator valueAnimator) {
        // Goes from 0 to 1 over the animation.
        float animatedValue = (float) valueAnimator.getAnimatedValue();
        // Each frame moves progress a share of the gap that is still left, not along a fixed line
        // from the start value. From 0 toward 50, a frame at 0.2 gives 10 and a frame at 0.5 gives
        // 10 + 40 × 0.5 = 30. The final frame at 1 lands exactly on 50.
        progress = progress + (targetProgress - progress) * animatedValue;
        invalidate();
    }

    /**
     * 初始化默认属性
     *
     * @param context
     * @param attrs
     */
    public final void initAttrs(Context context, AttributeSet attrs) {
        // Recycled in the finally block whether or not a read fails.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.DownloadProgressButton);
        try {
            backgroundColorNormal = typedArray.getColor(StyleableIds.DownloadProgressButton_progress_btn_background_color_normal, Color.parseColor("#3385FF"));
            // The finish and bar colours fall back to backgroundColorNormal, so one colour
            // attribute is enough to theme every state.
            backgroundColorFinish = typedArray.getColor(StyleableIds.DownloadProgressButton_progress_btn_background_color_finish, backgroundColorNormal);
            progressBackgroundColor = typedArray.getColor(StyleableIds.DownloadProgressButton_progress_btn_background_color, backgroundColorNormal);
            progressBackgroundSecondColor = typedArray.getColor(StyleableIds.DownloadProgressButton_progress_btn_background_second_color, Color.parseColor("#E8E8E8"));
            textColorNormal = typedArray.getColor(StyleableIds.DownloadProgressButton_progress_btn_text_color_normal, 0xFFFFFFFF);
            textColorFinish = typedArray.getColor(StyleableIds.DownloadProgressButton_progress_btn_text_color_finish, textColorNormal);
            // By default the uncovered text has the same colour as the normal fill.
            textNotCoverColor = typedArray.getColor(StyleableIds.DownloadProgressButton_progress_btn_text_color, backgroundColorNormal);
            textCoverColor = typedArray.getColor(StyleableIds.DownloadProgressButton_progress_btn_text_cover_color, 0xFFFFFFFF);

            // A default of 0 gives square corners.
            buttonRadius = typedArray.getDimension(StyleableIds.DownloadProgressButton_progress_btn_radius, 0);

            // The border defaults to the pixel size of the ad_dp_1 dimension and is shown unless
            // the attribute turns it off.
            borderWidth = typedArray.getDimension(StyleableIds.DownloadProgressButton_progress_btn_border_width, getResources().getDimensionPixelSize(DimenIds.ad_dp_1));
            showBorder = typedArray.getBoolean(StyleableIds.DownloadProgressButton_progress_btn_border_show, true);

            //字体
            fontFamily = typedArray.getString(StyleableIds.DownloadProgressButton_progress_btn_font_family);
        } catch (Exception e) {
            AdLogUtils.e(TAG, "initAttrs...exception = " + e.getMessage());
        } finally {
            typedArray.recycle();
        }

    }

    /**
     * 初始化动画
     */
    public final void initAnimator() {
        // The animated value is used only as a blend factor by onProgressUpdate, not as a progress
        // value.
        progressAnimator = ValueAnimator.ofFloat(0, 1).setDuration(500);
        progressAnimator.addUpdateListener(animation -> onProgressUpdate(animation));
    }

    /**
     * 画绘制背景
     *
     * @param canvas
     */
    public final void drawBackground(Canvas canvas) {
        // When a border is shown, the fill is inset by borderWidth on every side and the stroke is
        // drawn along that inset edge.
        RectF backgroundBounds = new RectF();
        backgroundBounds.left = showBorder ? borderWidth : 0;
        backgroundBounds.top = showBorder ? borderWidth : 0;
        backgroundBounds.right = getMeasuredWidth() - (showBorder ? borderWidth : 0);
        backgroundBounds.bottom = getMeasuredHeight() - (showBorder ? borderWidth : 0);
        if (showBorder) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(progressBackgroundColor);
            paint.setStrokeWidth(borderWidth);
            canvas.drawRoundRect(backgroundBounds, buttonRadius, buttonRadius, paint);
        }
        // 这里注意要再改回画笔的 style
        paint.setStyle(Paint.Style.FILL);
        switch (state) {
            case 0:
                // A white underlay comes first, so a translucent state colour blends with white
                // and not with whatever lies behind the view.
                paint.setColor(Color.WHITE);
                canvas.drawRoundRect(backgroundBounds, buttonRadius, buttonRadius, paint);
                paint.setColor(state == 0 ? backgroundColorNormal : backgroundColorFinish);
                canvas.drawRoundRect(backgroundBounds, buttonRadius, buttonRadius, paint);
                break;
            case 3:
                paint.setColor(Color.WHITE);
                canvas.drawRoundRect(backgroundBounds, buttonRadius, buttonRadius, paint);
                paint.setColor(state == 3 ? backgroundColorFinish : backgroundColorNormal);
                canvas.drawRoundRect(backgroundBounds, buttonRadius, buttonRadius, paint);
                break;
            case 1:
            case 2:
                // This is the only place progressRatio is set, and drawText reads it right after.
                // For example, 37.5 of 100 gives 0.375. If maxProgress is 0, this float division
                // gives Infinity or NaN instead of throwing.
                progressRatio = progress / (0.0f + maxProgress);
                canvas.save();
                paint.setColor(Color.WHITE);
                canvas.drawRoundRect(backgroundBounds, buttonRadius, buttonRadius, paint);
                // With SRC_ATOP, later draws keep only the pixels already covered by the white
                // rounded rect, so the square progress rect below takes on the rounded corners.
                PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
                paint.setXfermode(xfermode);
                paint.setColor(progressBackgroundSecondColor);
                canvas.drawRoundRect(backgroundBounds, buttonRadius, buttonRadius, paint);

                paint.setColor(progressBackgroundColor);
                // The fill's right edge is right × ratio, measured from x = 0. With a measured
                // width of 200 and a border of 2, right is 198, and a ratio of 0.5 ends the fill
                // at 99.
                canvas.drawRect(backgroundBounds.left, backgroundBounds.top, backgroundBounds.right * progressRatio, backgroundBounds.bottom, paint);
                canvas.restore();
                // paint is shared by every draw, so the xfermode must be cleared or the next
                // border and fills would composite with SRC_ATOP too.
                paint.setXfermode(null);
                break;
            default:
                break;
        }
    }

    /**
     * 画字体
     *
     * @param canvas
     */
    public final void drawText(Canvas canvas) {
        // ascent is negative and descent positive, so their average sits at the glyphs' vertical
        // midpoint. With a height of 40, ascent -12 and descent 4, the baseline is 20 - (2 - 6) =
        // 24.
        float baseline = (canvas.getHeight() / 2f) - ((textPaint.descent() / 2f) + (textPaint.ascent() / 2f));

        if (currentText == null) {
            currentText = "";
        }

        float textWidth = textPaint.measureText(currentText.toString()); // 只包含文字长度，不包含两边的padding
        switch (state) {
            case 0:
            case 3:
                textPaint.setShader(null);
                textPaint.setColor(state == 0 ? textColorNormal : textColorFinish);
                canvas.drawText(currentText.toString(), (getMeasuredWidth() - textWidth) / 2, baseline, textPaint);
                break;
            case 1:
            case 2:
                // The x position where the bar's fill ends, taken as the full measured width times
                // the ratio.
                float coverTextEnd = getMeasuredWidth() * progressRatio;// 整体的文字遮盖终点位置  （包含padding）

                float textStart = (getMeasuredWidth() / 2f) - (textWidth / 2f); // 不包括padding的文字开始位置
                float textEnd = (getMeasuredWidth() / 2f) + (textWidth / 2f); // 不包括padding的文字结束位置
                // The share of the text width that lies left of coverTextEnd. With a width of 200,
                // text 80 wide and a ratio of 0.5: coverTextEnd is 100, textStart 60, textEnd 140,
                // and the stop is (40 - 100 + 100) / 80 = 0.5.
                float shaderLineStop = ((textWidth / 2f) - (getMeasuredWidth() / 2f) + coverTextEnd) / textWidth; //文字遮盖长度百分比

                Shader shader;
                // The cover has not reached the text, passes through it, or has gone past it. Only
                // the middle case needs a gradient.
                if (coverTextEnd <= textStart) {
                    textPaint.setShader(null);
                    textPaint.setColor(textNotCoverColor);
                } else if (coverTextEnd <= textEnd) {
                    // Two stops 0.001 apart make a hard colour edge instead of a fade. CLAMP
                    // carries each end colour out to the rest of the text.
                    shader = new LinearGradient(textStart, 0, textEnd, 0,
                            new int[]{textCoverColor, textNotCoverColor},
                            new float[]{shaderLineStop, shaderLineStop + 0.001f},
                            Shader.TileMode.CLAMP);
                    textPaint.setColor(textNotCoverColor);
                    textPaint.setShader(shader);
                } else {
                    textPaint.setShader(null);
                    textPaint.setColor(textCoverColor);
                }
                canvas.drawText(currentText.toString(), (getMeasuredWidth() - textWidth) / 2f, baseline, textPaint);
                break;
            default:
                break;
        }
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public float getButtonRadius() {
        return buttonRadius;
    }


    public int getMaxProgress() {
        return maxProgress;
    }

    public int getMinProgress() {
        return minProgress;
    }

    /**
     * Returns the animated value, which trails targetProgress while the animator is running.
     */
    public float getProgress() {
        return progress;
    }

    public int getState() {
        return state;
    }

    /**
     * 设置按钮的状态
     */
    public void setState(int state) {
        if (this.state != state) {
            this.state = state;
        }
        // Redraws even when the state has not changed.
        invalidate();
    }

    @Deprecated
    public int getTextColor() {
        // Returns the colour that setTextColor stores in textCoverColor.
        return textCoverColor;
    }

    /**
     * 绘制按钮背景（包括进度）、文字进度
     *
     * @param canvas
     */
    public final void drawContent(Canvas canvas) {
        // A failure while drawing is logged, so one bad frame does not crash the view.
        try {
            drawBackground(canvas);
            drawText(canvas);
        } catch (Exception e) {
            AdLogUtils.e(TAG, e);
        }
    }

    /**
     * 进度条传入进度值
     */
    public void setProgressText(String text, float progress) {
        AdLogUtils.d(TAG, "setProgressText...textSize = " + getTextSize());
        // Style 3 uses the size from XML. Other styles use the fixed ad_dp_12 dimension. This also
        // undoes any shrink applied by setCurrentText.
        if (osStyle == 3) {
            textPaint.setTextSize(customizeFontSize);
        } else {
            textPaint.setTextSize(getResources().getDimensionPixelSize(DimenIds.ad_dp_12));
        }

        // Below the minimum, progress drops to 0 and nothing else happens: the text is unchanged,
        // nothing animates and nothing is redrawn.
        if (progress < minProgress) {
            this.progress = 0;
        } else if (progress > maxProgress) {
            // Above the maximum, progress jumps to the maximum with no animation. The raw float is
            // appended to the text unformatted.
            this.progress = maxProgress;
            this.currentText = text + progress + "%";
            invalidate();
        } else if (progress >= minProgress && progress <= maxProgress) {
            // One decimal place with at least one integer digit, so 7 is shown as "7.0%" and 42.36
            // as "42.4%".
            DecimalFormat decimalFormat = new DecimalFormat("##0.0");
            this.currentText = text + decimalFormat.format(progress) + "%";
            targetProgress = progress;
            if (progressAnimator.isRunning()) {
                progressAnimator.resume();
            }
            // start() runs the 0 to 1 blend again from the current progress toward the new target,
            // and the update listener does the invalidating.
            progressAnimator.start();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (isNormal) {
            canvas.save();
            // Shifting by the scroll offset keeps the fill fixed to the view's own bounds while
            // the Button's text is scrolled.
            canvas.translate(getScrollX(), getScrollY());
            backgroundPaint.setStyle(Paint.Style.FILL);
            backgroundPaint.setColor(progressBackgroundColor);
            canvas.drawRoundRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), buttonRadius, buttonRadius, backgroundPaint);
            canvas.restore();
        }
        // The Button's own drawing runs first, so the custom bar and label are painted on top of
        // it.
        super.onDraw(canvas);
        if(!isInEditMode() && !isNormal){
            drawContent(canvas);
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Assumes the Parcelable came from onSaveInstanceState below. Any other type fails the
        // cast.
        ProgressSavedState ss = (ProgressSavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        this.state = ProgressSavedState.getState2(ss);
        // Progress comes back as the int that was saved, so 42.7 is restored as 42. targetProgress
        // is not restored.
        this.progress = ProgressSavedState.getProgress2(ss);
        this.currentText = ProgressSavedState.getText(ss);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // The cast to int drops the fractional part of the progress.
        return new ProgressSavedState(superState, (int) progress, state, currentText != null ? currentText.toString() : "");
    }

    /**
     * 按钮背景进度颜色。注意，只是进度部分的颜色 请使用 progress_btn_background_color 属性
     *
     * @param color Background
     */
    @Deprecated
    @Override
    public void setBackgroundColor(int color) {
        // Does not call super, so the View's own background stays the same. The colour reaches the
        // border, the bar fill and the isNormal fill on the next draw.
        progressBackgroundColor = color;

    }

    /**
     * 按钮状态为”完成“时的颜色 默认颜色
     *
     * @param colorFinish Background
     */
    public void setBackgroundColorFinish(int colorFinish) {
        backgroundColorFinish = colorFinish;
    }

    /**
     * 按钮状态为”开始“时的颜色 默认颜色
     *
     * @param colorNormal Background
     */
    public void setBackgroundColorNormal(int colorNormal) {
        backgroundColorNormal = colorNormal;
    }

    /**
     * 按钮边框宽度
     *
     * @param width dp
     */
    public void setBorderWidth(int width) {
        // The argument is taken as dp and turned into pixels, while setButtonRadius uses its value
        // as pixels directly.
        this.borderWidth = DensityUtils.dp2px(getContext(), width);
    }

    /**
     * 按钮背景圆角度
     *
     * @param radius 圆角半径
     */
    public void setButtonRadius(float radius) {
        this.buttonRadius = radius;
    }

    /**
     * 要显示的文字
     */
    public void setCurrentText(CharSequence charSequence) {
        AdLogUtils.d(TAG, "setCurrentText...textSize = " + getTextSize() + "  customizeFontSize\uff1a " + customizeFontSize + "  charSequence\uff1a" + charSequence);
        // The text is measured at the XML size before any shrink is applied.
        textPaint.setTextSize(customizeFontSize);
        this.currentText = charSequence == null ? "" : charSequence;

        float textWidth = textPaint.measureText(this.currentText.toString()); // 只包含文字长度，不包含两边的padding
        // Fits the text against the fixed ad_dp_120 width, not the view's measured width.
        int buttonWidth = getResources().getDimensionPixelSize(DimenIds.ad_dp_120);
        int contentWidth = buttonWidth - getPaddingStart() - getPaddingEnd(); // 不包含两边padding的内容宽度

        AdLogUtils.d(TAG, "setCurrentText...textWidth = " + textWidth + ", contentWidth = " + contentWidth + "  buttonWidth = " + buttonWidth);

        // For example, text 130 px wide against a content width of 100 px takes this branch.
        if (contentWidth < textWidth) { //文字宽度超过最大限制
            float maxTextSize = getResources().getDimensionPixelSize(DimenIds.ad_dp_14);
            float minTextSize = getResources().getDimensionPixelSize(DimenIds.ad_dp_10);

            if (osStyle == 3) {
                // With style 3, the shrink to the ad_dp_10 size happens only when the XML size
                // equals the ad_dp_14 size exactly. It changes both the Button and textPaint.
                if (customizeFontSize == maxTextSize) {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize);
                    textPaint.setTextSize(minTextSize);
                    AdLogUtils.d(TAG, "setCurrentText...minTextSize = " + minTextSize);
                }
            }

            // Whatever still does not fit at the current paint size is cut with a trailing
            // ellipsis.
            this.currentText = TextUtils.ellipsize(this.currentText, textPaint, (float) contentWidth, TextUtils.TruncateAt.END);
        }
        AdLogUtils.d(TAG, "mCurrentText..." + this.currentText);
        if (isNormal) {
            setText(this.currentText);
        } else {
            invalidate();
        }
    }

    public void setIsNormal(boolean normal) {
        isNormal = normal;
    }

    public void setMaxProgress(int maxValue) {
        this.maxProgress = maxValue;
    }

    public void setMinProgress(int minProgress) {
        this.minProgress = minProgress;
    }


    /**
     * Decides whether setProgressText and setCurrentText use the XML font size and whether
     * setCurrentText may shrink it.
     */
    public void setOsStyle(int style) {
        osStyle = style;
    }

    /**
     * 设置进度
     *
     * @param progress 进度值
     */
    public void setProgress(float progress) {
        // Sets progress directly, with no animation, no clamping and no redraw.
        this.progress = progress;
    }


    /**
     * 进度背景颜色
     */
    public void setProgressBackgroundColor(int color) {
        progressBackgroundColor = color;
    }

    public void setProgressBackgroundSecondColor(int color) {
        progressBackgroundSecondColor = color;
    }
    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
    }

    /**
     * 字体颜色
     */
    @Deprecated
    @Override
    public void setTextColor(int color) {
        // Also updates the Button's own text colour, which is what shows when isNormal is set.
        super.setTextColor(color);
        textCoverColor = color;
    }

    /**
     * 按钮状态为”完成“时的字体颜色 默认颜色
     *
     * @param color
     */
    public void setTextColorFinish(int color) {
        textColorFinish = color;
    }

    /**
     * 按钮状态为”开始“时的字体颜色 默认颜色
     *
     * @param color
     */
    public void setTextColorNormal(int color) {
        textColorNormal = color;
    }

    /**
     * 字体被遮盖颜色
     */
    public void setTextCoverColor(int color) {
        textCoverColor = color;
    }

    /**
     * 字体没有被遮盖的颜色
     */
    public void setTextNotCoverColor(int color) {
        textNotCoverColor = color;
    }

    /**
     * Carries progress, state and text across a save and restore of the view state.
     */
    public static class ProgressSavedState extends View.BaseSavedState {


        public static final Parcelable.Creator<ProgressSavedState> CREATOR =
                new Parcelable.Creator<ProgressSavedState>() {
                    @Override
                    public ProgressSavedState createFromParcel(Parcel in) {
                        return new ProgressSavedState(in);
                    }

                    @Override
                    public ProgressSavedState[] newArray(int size) {
                        return new ProgressSavedState[size];
                    }
                };
        public final int progress;
        public final int state;
        public final String text;

        public ProgressSavedState(Parcelable superState, int progress, int state, String text) {
            super(superState);

            this.progress = progress;
            this.state = state;
            this.text = text;
        }

        /**
         * Reads fields in the same order writeToParcel writes them, and that order must stay in
         * step between the two.
         */
        public ProgressSavedState(Parcel in) {
            super(in);

            this.progress = in.readInt();
            this.state = in.readInt();
            this.text = in.readString();
        }

        public static int getProgress2(ProgressSavedState ss) {
            return ss.progress;
        }

        public static int getState2(ProgressSavedState ss) {
            return ss.state;
        }

        public static String getText(ProgressSavedState ss) {
            return ss.text;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // The superclass state is written first, to match the super(in) read in the Parcel
            // constructor.
            super.writeToParcel(out, flags);

            out.writeInt(this.progress);
            out.writeInt(this.state);
            out.writeString(this.text);
        }
    }
}
