/*
 * Static helpers that copy values between the bean types of the two service interfaces and the
 * app's local transfer types. Each returns null for null input. The file and display conversions
 * build new instances, and the list versions keep the input's order and size.
 */
package synergy.client2;

import com.oplus.synergy.api.FileInfo;
import com.heytap.synergy.sdk.bean.DisplayState;

import java.util.ArrayList;
import java.util.List;

import transfer.LocalDisplayInfo;
import transfer.LocalFileInfo;

public abstract class SynergyTypeConverter {

    /**
     * 转换列表
     */
    public static List<com.heytap.synergy.api.FileInfo> toHeytapFileInfoList(List<FileInfo> fileInfoList){
        // Each element is copied by calling the target's one-letter methods with the results of
        // the source's same-named ones; a null element throws, and an empty list gives an empty
        // list.
        if(fileInfoList==null){
            return null;
        }
        List<com.heytap.synergy.api.FileInfo> result=new ArrayList<>();
        for(int i=0;i<fileInfoList.size();i++){
            FileInfo sourStyle=fileInfoList.get(i);
            com.heytap.synergy.api.FileInfo targetStyle=new com.heytap.synergy.api.FileInfo();
            targetStyle.c(sourStyle.c());
            targetStyle.f(sourStyle.f());
            targetStyle.i(sourStyle.i());
            targetStyle.j(sourStyle.j());
            targetStyle.k(sourStyle.k());
            targetStyle.h(sourStyle.h());
            result.add(targetStyle);
        }
        return result;
    }

    /**
     * The imported DisplayState is this same enum, so connected and disconnected come back
     * unchanged and any other constant becomes ENUM_UNKNOWN.
     */
    public static DisplayState toSdkDisplayState(com.heytap.synergy.sdk.bean.DisplayState displayState) {
        if (displayState==null){
            return null;
        }
        if (displayState == com.heytap.synergy.sdk.bean.DisplayState.ENUM_DISPLAY_CONNECTED) {
            return DisplayState.ENUM_DISPLAY_CONNECTED;
        } else if (displayState == com.heytap.synergy.sdk.bean.DisplayState.ENUM_DISPLAY_DISCONNECTED) {
            return DisplayState.ENUM_DISPLAY_DISCONNECTED;
        }
        return DisplayState.ENUM_UNKNOWN;
    }

    /**
     * LocalFileInfo 转换为 RemoteFileInfo
     */
    public static dd.RemoteFileInfo toRemoteFileInfo(LocalFileInfo localFileInfo) {
        if (localFileInfo == null) {
            return null;
        }
        // The six values are passed by position, in the same getter order that toLocalFileInfo
        // uses.
        return new dd.RemoteFileInfo(localFileInfo.getFileName(),
                localFileInfo.getUri(),
                localFileInfo.getFilePath(),
                localFileInfo.getChecksum(),
                localFileInfo.getMimeType(),
                localFileInfo.getFileSize());
    }

    public static List<dd.RemoteFileInfo> toRemoteFileInfoList(List<LocalFileInfo> localFileInfoList) {
        if (localFileInfoList == null) {
            return null;
        }
        List<dd.RemoteFileInfo> result = new ArrayList<>();
        // A null element becomes a null entry, since toRemoteFileInfo returns null for it.
        for (int i = 0; i < localFileInfoList.size(); i++) {
            result.add(toRemoteFileInfo(localFileInfoList.get(i)));
        }
        return result;
    }

    /**
     * RemoteFileInfo 转换为 LocalFileInfo
     */
    public static LocalFileInfo toLocalFileInfo(dd.RemoteFileInfo remoteFileInfo) {
        if (remoteFileInfo == null) {
            return null;
        }
        return new LocalFileInfo(remoteFileInfo.getFileName(),
                remoteFileInfo.getUri(),
                remoteFileInfo.getFilePath(),
                remoteFileInfo.getChecksum(),
                remoteFileInfo.getMimeType(),
                remoteFileInfo.getFileSize());
    }

    /**
     * RemoteDisplayInfo 转换为 LocalDisplayInfo
     */
    public static LocalDisplayInfo toLocalDisplayInfo(dd.RemoteDisplayInfo remoteDisplayInfo) {
        if (remoteDisplayInfo == null) {
            return null;
        }
        // Only the display id and name are carried over.
        return new LocalDisplayInfo(remoteDisplayInfo.getDisplayId(), remoteDisplayInfo.getDisplayName());
    }
}
