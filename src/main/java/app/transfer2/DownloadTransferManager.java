package app.transfer2;

import android.content.Context;

import com.oplus.filemanager.interfaze.remotedevice.DownloadTransferCard;

import java.util.List;

import app.base.BaseFileBean;

public interface DownloadTransferManager {
    /**
     * getCard and getExistedCard both look up a card by the same pair of string keys.
     */
    DownloadTransferCard getCard(String str, String str2);

    void removeCard(DownloadTransferCard downloadTransferCard);

    void clearCards(Context context);

    BaseFileBean getTransFileBean();

    /**
     * Takes a raw List, so element types are not checked at compile time.
     */
    DownloadTransferCard getCardFromEntity(int i, int i2, List list);

    DownloadTransferCard getExistedCard(String str, String str2);

    void openTransfer(Context context, DownloadTransferCard downloadTransferCard);

    void release();

    boolean supportTransfer(Context context);
}
