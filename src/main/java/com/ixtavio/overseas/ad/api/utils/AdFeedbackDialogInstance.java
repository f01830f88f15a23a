/*
 * Shows an ad feedback dialog on demand and does not open a second one while the dialog it last
 * opened is still showing. The dialog is held only through a weak reference, so neither it nor its
 * Activity is kept alive by this class. `dismiss` closes that same dialog if it still exists. Both
 * methods log and swallow any exception.
 */
package com.ixtavio.overseas.ad.api.utils;

import android.app.Activity;
import android.content.Context;

import com.ixtavio.overseas.ad.api.helper.ActivityStackHelper;
import com.ixtavio.overseas.ad.api.widget.AdFeedbackDialog;

import java.lang.ref.WeakReference;

public final class AdFeedbackDialogInstance {
   public static final AdFeedbackDialogInstance INSTANCE = new AdFeedbackDialogInstance();
   /**
    * A cleared reference is treated the same as no dialog, so a new one can be shown.
    */
   private static WeakReference<AdFeedbackDialog> dialogRef;

   private AdFeedbackDialogInstance() {
   }

   public static final void showAdFeedbackDialog(Context context, AdFeedbackDialog.FeedbackListener listener) {
      try {
         WeakReference<AdFeedbackDialog> ref = dialogRef;
         AdFeedbackDialog dialog;
         if (ref != null) {
            dialog = ref.get();
         } else {
            dialog = null;
         }

         // The existing dialog is left as it is, and the new listener is not attached to it.
         if (dialog != null && dialog.isShowing()) {
            return;
         }

         Activity contextActivity;
         if (context instanceof Activity) {
            contextActivity = (Activity) context;
         } else {
            contextActivity = null;
         }

         // A dialog needs an Activity window, so a non-Activity context falls back to the top
         // activity; if neither exists, nothing is shown.
         Activity activity = contextActivity;
         if (contextActivity == null) {
            activity = ActivityStackHelper.getTopActivity();
         }

         // Looked up again only for the log line below.
         Activity topActivity = ActivityStackHelper.getTopActivity();
         StringBuilder builder = new StringBuilder();
         builder.append("showAdFeedbackDialog context：");
         builder.append(context);
         builder.append("  getTopActivity：  ");
         builder.append(topActivity);
         AdLogUtils.d("AdFeedbackDialogInstance", builder.toString());
         if (activity != null) {
            dialog = new AdFeedbackDialog(activity);
            dialog.show();
            dialog.setFeedbackListener(listener);
            // Remembered so the `isShowing` check and `dismiss` can find this dialog later.
            dialogRef = new WeakReference<>(dialog);
         }

      } catch (Exception e) {
         AdLogUtils.e("AdFeedbackDialogInstance", e);
      }
   }

   public static final void dismiss() {
      try {
         WeakReference<AdFeedbackDialog> ref = dialogRef;
         if (ref != null) {
            AdFeedbackDialog dialog = ref.get();
            if (dialog != null) {
               dialog.dismiss();
            }
         }
      } catch (Exception e) {
         AdLogUtils.e("AdFeedbackDialogInstance", e);
      }

   }
}
