package com.oplus.filemanager;

import com.velvatra.common.utils.FileLogger;
import com.oplus.filemanager.addfilepanel.di.AutoDIForAddFileService;
import com.oplus.filemanager.framework.touchshare.di.AutoDIForTouchShare;
import com.oplus.filemanager.remotedevice.di.AutoDIForRemoteDevice;
import com.oplus.filemanager.shortcutfolder.di.AutoDIForShortcutFolder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.p_2;

import org.koin.core.module.Module;

import modules.AppModules;
import app.di2.RemoteDeviceModule;
import app.di3.FileOperateModule;
import app.di4.FileBrowserKoinModule;
import app.di5.AppModule;
import app.di6.DiModules;
import app.di7.ServiceModule;
import app.di.CacheModule;
import app.cache.di.CacheKoinModule;
import app.inject.CardModule;
import app.inject.MainApiModule;
import app.inject.SuggestModule;
import app.globalsearch.di.GlobalSearchModule;
import app.audiovideo.di.AudioVideoModules;
import welmemex.WelmeMexModule;
import valmenia.di.ValmeNiaModule;
import tallatia.di.TallaTiaModule;
import di.modules.PcConnectKoinModule;
import di2.DataModule;
import di3.KoinModuleHolder;
import albumset.AlbumSetModules;
import selronor.SelroNorModule;
import network.NetworkModules;
import thumbnail.ThumbnailKoinModules;
import history.HistoryKoinModules;

/**
 * Collects every Koin module for startup. It holds fixed modules linked at compile time and
 * optional ones found by class name at runtime.
 */
public final class KoinModuleRegistry {
    /**
     * Maps a holder class name to the name of a declared field holding its Module. Keys are
     * unique, and HashMap gives no iteration order, so optional modules arrive in no fixed order.
     */
    public static final HashMap<String, String> moduleClassNames;
    public static final KoinModuleRegistry INSTANCE = new KoinModuleRegistry();
    /**
     * Built during class initialization. An exception from any getter here makes the class fail to
     * initialize, so getModules can never be called.
     */
    public static final List<Module> modules = p_2.o(new Module[]{FileOperateModule.instance.getFileOperateModule(), FileBrowserKoinModule.instance.getModule(), AppModule.instance.getModule(), CardModule.INSTANCE.getCardModule(), ThumbnailKoinModules.INSTANCE.getModule(), DataModule.INSTANCE.getDataModule(), AlbumSetModules.INSTANCE.getAlbumSetModule(), MainApiModule.INSTANCE.getMainApiModule(), HistoryKoinModules.INSTANCE.getModule(), AppModules.instance.getModule(), GlobalSearchModule.INSTANCE.getModule(), AudioVideoModules.instance.getModule(), WelmeMexModule.instance.getModule(), DiModules.instance.getDocumentApiModule(), DiModules.instance.getCategoryModule(), NetworkModules.INSTANCE.getNetworkModule(), NetworkModules.INSTANCE.getPrivacyModule(), TallaTiaModule.instance.getModule(), ValmeNiaModule.instance.getModule(), PcConnectKoinModule.instance.getModule(), CacheModule.INSTANCE.getModule(), SelroNorModule.instance.getSelroNorModule(), KoinModuleHolder.INSTANCE.getModule(), CacheKoinModule.INSTANCE.getCacheModule(), ServiceModule.INSTANCE.getModule(), AutoDIForShortcutFolder.INSTANCE.getShortcutFolderApi(), RemoteDeviceModule.instance.getModule(), AutoDIForRemoteDevice.INSTANCE.getRemoteDeviceModule(), AutoDIForRemoteDevice.INSTANCE.getRemoteThumbnailModule(), AutoDIForAddFileService.INSTANCE.getFileServiceModule(), AutoDIForTouchShare.INSTANCE.getTouchShareModule(), SuggestModule.INSTANCE.getSuggestModule()});

    static {
        HashMap<String, String> hashMap = new HashMap<>();
        moduleClassNames = hashMap;
        hashMap.put("com.velvatra.feedback.AutoDIForFeedBack", "feedBackModule");
        hashMap.put("com.oplus.filemanager.clouddrive.di.AutoDIForCloudDrive", "cloudDriveModule");
        hashMap.put("com.oplus.filemanager.account.di.AutoDIForHeytapAccount", "heytapAccountModule");
        hashMap.put("com.oplus.fileservice.di.AutoDIForFileService", "fileServiceModule");
        hashMap.put("com.oplus.cloudconfig.di.AutoDIForCloudConfig", "cloudConfigApi");
        hashMap.put("com.oplus.filemanager.appmarketmanager.di.AutoDIForCategoryAppMarketManager", "categoryAppMarketManagerApi");
        hashMap.put("com.oplus.filemanager.questionnaire.di.AutoDIForQuestionnaire", "questionnaireModule");
        hashMap.put("com.oplus.filemanager.melvirex.di.AutoDIForFileMelviRex", "fileCloudBrowserModule");
        hashMap.put("com.oplus.filemanager.wechatsdk.di.AutoDIForWechat", "wechatModule");
        hashMap.put("com.oplus.filemanager.di.AutoDIForAd", "advertSwitchHelp");
        hashMap.put("com.oplus.filemanager.appmanager.di.AutoDIForCategoryAppManager", "categoryAppManagerApi");
        hashMap.put("com.oplus.filemanager.di.AutoDIForIcpLicense", "icpLicenseModule");
        hashMap.put("com.oplus.filemanager.oaps.di.AutoDIForOapsLib", "oapsLibModule");
        hashMap.put("com.coloros.filemanager.appswitch.di.AppSwitchLibDI", "appSwitchLibModule");
        hashMap.put("com.oplus.filemanager.dump.di.DmpLibDI", "dmpLibModule");
        hashMap.put("com.oplus.filemanager.exportdmp.di.DmpLibDI", "dmpLibModule");
        hashMap.put("com.oplus.filemanager.exportdmp.di.ExportAppSwitchLibDI", "appSwitchLibModule");
        hashMap.put("com.oplus.filemanager.simulateclick.di.AutoDIForSimulateClick", "simulateClickModule");
        hashMap.put("com.oplus.filemanager.remotedevice.di.AutoDIForRemoteDevice", "remoteDeviceModule");
        hashMap.put("com.oplus.filemanager.remotedevice.di.AutoDIForRemoteDevice", "remoteThumbnailModule");
        hashMap.put("com.oplus.filemanager.clouddrivekit.di.AutoDiForCloudKitDrive", "cloudDriveKitModule");
        hashMap.put("com.oplus.filemanager.framework.push.di.AutoDIForPush", "pushApi");
    }

    /**
     * Returns a new mutable list on each call. The fixed modules come first in their listed order,
     * then any optional modules that resolve.
     */
    public static final List<Module> getModules() {
        List<Module> mutableList = new ArrayList<>();
        mutableList.addAll(modules);
        // Optional modules are read reflectively; classes that are missing are skipped
        for (Map.Entry<String, String> entry : moduleClassNames.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            Object obj = null;
            try {
                Result.Companion companion = Result.Companion;
                Class<?> cls = Class.forName(key);
                // A new holder instance is made on every call through its no-arg constructor. That
                // constructor is not made accessible, so a private one throws and the entry is
                // skipped.
                Object newInstance = cls.getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
                Field declaredField = cls.getDeclaredField(value);
                if (declaredField != null) {
                    // The field may be private, so it is made accessible before it is read from
                    // the new instance.
                    declaredField.setAccessible(true);
                }
                Object obj2 = declaredField != null ? declaredField.get(newInstance) : null;
                // A field that holds something other than a Module counts as a success with null.
                // It is skipped without a stack trace.
                obj = Result.constructor_impl(obj2 instanceof Module ? (Module) obj2 : null);
            } catch (Throwable th) {
                Result.Companion companion2 = Result.Companion;
                obj = Result.constructor_impl(ResultKt.createFailure(th));
            }
            Throwable exception = Result.exceptionOrNull_impl(obj);
            if (exception != null) {
                exception.printStackTrace();
            }
            if (Result.isFailure_impl(obj)) {
                obj = null;
            }
            Module module = (Module) obj;
            // Logged for every entry, including skipped ones where module is null, so missing
            // optional modules show up in the log.
            FileLogger.i("KoinRegister", "module = " + module + ", className = " + key);
            if (module != null) {
                mutableList.add(module);
            }
        }
        return mutableList;
    }
}
