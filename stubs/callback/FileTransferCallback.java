/*
 * Stand-in for the synergy (PC connect) SDK's file transfer callback (outside this program; no
 * registry serves it): what the connected PC asks of the app. The README names it.
 */
package callback;

import com.heytap.synergy.sdk.bean.DisplayState;

import java.util.List;

import transfer.LocalDisplayInfo;
import transfer.LocalFileInfo;

public interface FileTransferCallback {
    void onFileOpen(LocalFileInfo file);

    List<LocalFileInfo> getFileInfoList(LocalDisplayInfo display);

    void onFileOpenSuccess(LocalFileInfo file);

    void onDisplayStateChange(DisplayState state);

    void onFileOpenFail(LocalFileInfo file);

    boolean onFileOpenSaved(String oldPath, String newPath);
}
