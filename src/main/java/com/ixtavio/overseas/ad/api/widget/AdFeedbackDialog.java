/*
 * Shows a full-width dialog pinned to the bottom of the screen where the user picks why they are
 * giving feedback on an ad. Tapping cancel only closes it. Checking any option in the radio group
 * turns the checked view id into a FeedbackReason integer, passes it to the registered listener,
 * closes the dialog and shows a thank-you toast. The listener is read when an option is checked,
 * so it can be set before or after the dialog is shown.
 */
package com.ixtavio.overseas.ad.api.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixtavio.overseas.ad.api.FeedbackReason;
import com.ixtavio.overseas.ad.api.utils.AdLogUtils;
import com.ixtavio.overseas.ad.cmn.base.IdRes;
import com.ixtavio.overseas.ad.cmn.base.LayoutRes;
import com.ixtavio.overseas.ad.cmn.base.StringRes;

import app.ui.ToastHelper;

public class AdFeedbackDialog extends Dialog {
    public static final String TAG = "AdFeedbackDialog";

    public AdFeedbackDialog(Context context) {
        super(context);
    }

    private FeedbackListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without zeroing the decor view's padding, the MATCH_PARENT width set below would still
        // leave a gap at each screen edge.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);
        // A transparent window background lets the layout's own background be the only one drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(LayoutRes.dialog_ad_feedback);
        getWindow().setGravity(Gravity.BOTTOM);

        TextView tvFeedbackCancel = findViewById(IdRes.tvFeedbackCancel);
        RadioGroup rgSelectFeedback = findViewById(IdRes.rgSelectFeedback);
        tvFeedbackCancel.setOnClickListener(v -> {
            dismiss();
        });
        rgSelectFeedback.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                try {
                    // Starting from SEEN_MANY_TIMES means any checked id outside the four
                    // branches, such as -1 when the group is cleared, is still reported as that
                    // reason.
                    int selectAdFeedbackReason = FeedbackReason.SEEN_MANY_TIMES.getI();
                    if (checkedId == IdRes.tvSeenManyTimes) {
                        selectAdFeedbackReason = FeedbackReason.SEEN_MANY_TIMES.getI();
                    } else if (checkedId == IdRes.tvInappropriate) {
                        selectAdFeedbackReason = FeedbackReason.INAPPROPRIATE.getI();
                    } else if (checkedId == IdRes.tvNotInterested) {
                        selectAdFeedbackReason = FeedbackReason.NOT_INTERESTED.getI();
                    } else if (checkedId == IdRes.tvCovered) {
                        selectAdFeedbackReason = FeedbackReason.COVERED.getI();
                    }

                    // A null listener is tolerated, and the dialog still closes and thanks the
                    // user.
                    if (listener != null) {
                        listener.onAdFeedbackClose(selectAdFeedbackReason);
                    }
                    AdLogUtils.d(TAG, "rgSelectFeedback  selectAdFeedbackReason：" + selectAdFeedbackReason + "  feedbackListener：" + listener);

                    dismiss();
                    ToastHelper.INSTANCE.showToastText(getContext(), getContext().getString(StringRes.ad_feedback_thanks));
                } catch (Exception e) {
                    AdLogUtils.e(TAG, e);
                }
            }
        });
    }

    /**
     * The reason passed in is the getI() value of the FeedbackReason matching the checked option.
     */
    public interface FeedbackListener {
        void onAdFeedbackClose(int reason);
    }

    /**
     * A later call replaces the earlier listener, and null stops notifications.
     */
    public void setFeedbackListener(FeedbackListener listener) {
        this.listener = listener;
    }


}
