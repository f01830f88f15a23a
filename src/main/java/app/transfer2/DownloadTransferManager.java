package app.transfer2;

import android.content.Context;

import com.oplus.filemanager.interfaze.remotedevice.DownloadTransferCard;

import java.util.List;

import app.base.BaseFileBean;

public interface DownloadTransferManager {
    /**
     * Builds the card shown when a download of filePath failed with failMsg.
     */
    DownloadTransferCard findCard(String filePath, String failMsg);

    void removeCard(DownloadTransferCard downloadTransferCard);

    void clearCards(Context context);

    BaseFileBean getTransferInfo();

    /**
     * The card of a running download: its task, its progress and the files it writes.
     */
    DownloadTransferCard createCardFromItems(int type, int state, List<String> files);

    /**
     * The card of a finished download from originPath to destPath.
     */
    DownloadTransferCard createCard(String originPath, String destPath);

    void openCard(Context context, DownloadTransferCard downloadTransferCard);

    void release();

    boolean isSupported(Context context);
}
