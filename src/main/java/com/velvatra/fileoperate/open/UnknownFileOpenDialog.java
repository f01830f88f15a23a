/*
 * Asks the user to pick audio, video, image or document for a file whose type is unknown, then
 * opens it with an ACTION_VIEW intent carrying the matching MIME type. showUnknownFileDialog
 * stores the context and wires the item, cancel and dismiss listeners. A chosen item reaches
 * openFileWithType, which fills the shared intent field and either starts it at once or, for
 * video, posts a delayed message that OpenResultHandler turns into startIntentActivity. Each
 * choice or cancel is reported as a statistics event keyed by the file extension. The context
 * field must be set by showUnknownFileDialog before startIntentActivity or onDialogDismissed runs.
 */
package com.velvatra.fileoperate.open;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;

import androidx.appcompat.app.AlertDialog;

import com.velvatra.common.MyApplication;
import com.velvatra.common.helper.uiconfig.UIConfigMonitor;
import com.velvatra.common.FileManagerStringIds;
import com.velvatra.common.utils.FileManagerUtils;
import com.velvatra.common.utils.FileLogger;
import com.velvatra.common.utils.WeakReferenceHandler;
import com.velvatra.common.utils.StatisticsUtils;
import com.velvatra.common.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

import app.animation.DialogAnimationUtils;

import com.garberex.appcompat.dialog.COUIAlertDialogBuilder;

public class UnknownFileOpenDialog {
    private static final String LOG_TAG = "UnknownFilesDialog";

    /**
     * Written by openFileWithType and read by startIntentActivity, possibly 150 ms later for
     * video, so a newer choice replaces it before the delayed launch.
     */
    public Intent intent;
    public Context context;

    /**
     * Used only to defer the video launch; each dialog instance passes itself to its own handler.
     */
    public OpenResultHandler handler = new OpenResultHandler(this);

    public static class OpenResultHandler extends WeakReferenceHandler {
        public OpenResultHandler(UnknownFileOpenDialog owner) {
            super(owner);
        }

        @Override
        public void onMessage(Message msg, Object obj) {
            // The object handed over is cast to this dialog type and forwarded with the message.
            handleOpen(msg, (UnknownFileOpenDialog) obj);
        }

        /**
         * Any message starts the stored intent, whatever its what code; a null owner launches
         * nothing.
         */
        public void handleOpen(Message msg, UnknownFileOpenDialog dialog) {
            if (dialog != null) {
                dialog.startIntentActivity();
            }
        }
    }

    public AlertDialog showUnknownFileDialog(Context context,
                                            FileOpenObserver.UnknownFileBean unknownFileBean) {
        FileLogger.debugWithTag(LOG_TAG, "showUnknownFileDialog " +
                        unknownFileBean);
        // Used only for statistics, for example "xyz" for a path ending in "a.xyz".
        final String extension = FilenameUtils
                .getExtension(unknownFileBean.getPath());
        // Kept for startIntentActivity and onDialogDismissed, which run after this method returns.
        this.context = context;
        COUIAlertDialogBuilder alertDialogBuilder = new COUIAlertDialogBuilder(context, com.oplus.filemanager.R.style.COUIAlertDialog_BottomAssignment).g0(
                DialogAnimationUtils.getDialogGravity(context, null)).f0(
                DialogAnimationUtils.getDialogAnimStyle(context, false, null));
        alertDialogBuilder.setTitle(
                FileManagerStringIds.string_please_select_the_file_type).setNegativeButton(
                FileManagerStringIds.alert_dialog_no,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel is recorded with the literal choice "cancel" instead of a MIME
                        // type.
                        reportFileTypeChoice(extension, "cancel");
                    }
                });
        alertDialogBuilder.J(true);
        // The item order fixes the index given to openFileWithType: 0 audio, 1 video, 2 photos, 3
        // documents.
        CharSequence[] items = new CharSequence[] {
                context.getString(FileManagerStringIds.string_audio),
                context.getString(FileManagerStringIds.string_videos),
                context.getString(FileManagerStringIds.string_photos),
                context.getString(FileManagerStringIds.string_documents)};

        alertDialogBuilder.P(items,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissing first also fires the dismiss listener below before the intent
                        // is built.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        openFileWithType(unknownFileBean, which, extension);
                    }

                });
        // Runs on every dismissal, whether the user chose an item, cancelled or closed the dialog
        // otherwise.
        alertDialogBuilder.setOnDismissListener(dialog -> onDialogDismissed
                (unknownFileBean, dialog));
        return alertDialogBuilder.show();
    }

    public final void onDialogDismissed(FileOpenObserver.UnknownFileBean unknownFileBean,
                                   DialogInterface dialog) {
        // For a widget launch the host screen is closed with the dialog; the stored context must
        // then be an Activity, or the cast throws ClassCastException.
        if(unknownFileBean.isFromRecentCardWidget()){
            ((Activity) context).finish();
        }
    }

    public final void startIntentActivity() {
        // A failing launch, such as no app handling the type, ends in a toast; a null context
        // silently skips the launch.
        try {
            if (context != null) {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            ToastUtils.showShortToast(FileManagerStringIds.no_support_open);
        }
    }

    public final void openFileWithType(FileOpenObserver.UnknownFileBean unknownFileBean,
                                  int which, String extension) {
        // A fresh intent per choice keeps flags and extras from a previous choice from carrying
        // over.
        intent = new Intent();
        // Stays "text/plain" for index 3 (documents) and any index outside 0 to 2.
        String fileType = "text/plain";
        switch (which) {
            case 0:
                fileType = "audio/*";
                break;
            case 1:
                fileType = "video/*";
                break;
            case 2:
                fileType = "image/*";
                break;
            case 3:
                break;
            default:
                break;
        }

        // Read and write URI grants are added only when isApiAbove27 returns true.
        if (FileManagerUtils.isApiAbove27()) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.putExtra("oppo_filemanager_openflag", unknownFileBean.getOpenFlag());
        intent.setAction(Intent.ACTION_VIEW);
        // Data and type are set in one call, because setting them separately makes the second call
        // clear the first.
        intent.setDataAndType(unknownFileBean.getUri(), fileType);
        // The toast only warns that the file opens outside window mode; the launch still goes
        // ahead.
        if (UIConfigMonitor.isWindowMode()) {
            ToastUtils.showLongToast(FileManagerStringIds.toast_opened_without_window_mode);
        }

        reportFileTypeChoice(extension, fileType);
        // Video players are started with a short delay
        if (which == 1) {
            // Message what 0 after 150 ms; the handler launches whatever intent the field holds at
            // that moment.
            handler.sendEmptyMessageDelayed(0, 150);
        } else {
            startIntentActivity();
        }
    }

    /**
     * The type parameter carries the file extension and choice carries a MIME type or "cancel".
     */
    public void reportFileTypeChoice(String type, String choice) {
        Map<String, String> map = new HashMap<>();
        map.put("file_extension", type);
        map.put("file_type", choice);
        FileLogger.debugWithTag(LOG_TAG, "统计 " + map);
        StatisticsUtils.reportEventWithParams(MyApplication.getAppContext(),
                "2001611", "click_file_type_option", map);
    }
}
