package com.oplus.filemanager;

import com.velvatra.common.utils.FileLogger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.koin.core.module.Module;

/**
 * Collects every Koin module for startup. It holds fixed modules in a set order and optional
 * ones, both found by class name at runtime.
 */
public final class KoinModuleRegistry {
    /**
     * Maps a holder class name to the name of a declared field holding its Module. Keys are
     * unique, and HashMap gives no iteration order, so optional modules arrive in no fixed order.
     */
    public static final HashMap<String, String> moduleClassNames;
    public static final KoinModuleRegistry INSTANCE = new KoinModuleRegistry();
    /**
     * The fixed modules in their order (a later binding of the same type wins): the holder's class
     * name, then the name of its Module property. They are read by name, so a holder whose part is
     * not in the build yet is logged and skipped, and is registered as soon as it compiles.
     */
    static final String[][] FIXED_MODULES = {
        {"app.di3.FileOperateModule", "fileOperateModule"},
        {"app.di4.FileBrowserKoinModule", "module"},
        {"app.di5.AppModule", "module"},
        {"app.inject.CardModule", "cardModule"},
        {"thumbnail.ThumbnailKoinModules", "module"},
        {"di2.DataModule", "dataModule"},
        {"albumset.AlbumSetModules", "albumSetModule"},
        {"app.inject.MainApiModule", "mainApiModule"},
        {"history.HistoryKoinModules", "module"},
        {"di.AppModules", "module"},
        {"app.globalsearch.di.GlobalSearchModule", "koinModule"},
        {"app.audiovideo.di.AudioVideoModules", "module"},
        {"welmemex.WelmeMexModule", "WelmeMexModuleInit"},
        {"app.di6.DiModules", "documentApiModule"},
        {"app.di6.DiModules", "categoryModule"},
        {"app.modules.AppModules", "networkModule"},
        {"app.modules.AppModules", "privacyModule"},
        {"tallatia.di.TallaTiaModule", "module"},
        {"valmenia.di.ValmeNiaModule", "module"},
        {"di.modules.PcConnectKoinModule", "module"},
        {"app.di.CacheModule", "module"},
        {"selronor.SelroNorModule", "selroNorModule"},
        {"di3.KoinModuleHolder", "module"},
        {"app.cache.di.CacheKoinModule", "cacheModule"},
        {"app.di7.ServiceModule", "module"},
        {"com.oplus.filemanager.shortcutfolder.di.AutoDIForShortcutFolder", "shortcutFolderApi"},
        {"app.di2.RemoteDeviceModule", "module"},
        {"com.oplus.filemanager.remotedevice.di.AutoDIForRemoteDevice", "remoteDeviceModule"},
        {"com.oplus.filemanager.remotedevice.di.AutoDIForRemoteDevice", "remoteThumbnailModule"},
        {"com.oplus.filemanager.addfilepanel.di.AutoDIForAddFileService", "fileServiceModule"},
        {"com.oplus.filemanager.framework.touchshare.di.AutoDIForTouchShare", "touchShareModule"},
        {"app.inject.SuggestModule", "suggestModule"},
    };
    public static final List<Module> modules = fixedModules();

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
            Module module = readModule(entry.getKey(), entry.getValue());
            if (module != null) {
                mutableList.add(module);
            }
        }
        return mutableList;
    }

    private static List<Module> fixedModules() {
        List<Module> list = new ArrayList<>();
        for (String[] holder : FIXED_MODULES) {
            Module module = readModule(holder[0], holder[1]);
            if (module != null) {
                list.add(module);
            }
        }
        return list;
    }

    /**
     * Reads the Module that the holder class keeps in the named field, or null when the class, the
     * field or the value is missing. A Kotlin object holder is read through its INSTANCE; any other
     * holder gets a new instance through its no-arg constructor.
     */
    private static Module readModule(String className, String fieldName) {
        Module module = null;
        try {
            Class<?> cls = Class.forName(className);
            Object holder;
            try {
                holder = cls.getField("INSTANCE").get(null);
            } catch (NoSuchFieldException e) {
                holder = cls.getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
            }
            Field declaredField = cls.getDeclaredField(fieldName);
            // The field may be private, so it is made accessible before it is read from the
            // holder.
            declaredField.setAccessible(true);
            Object value = declaredField.get(holder);
            // A field that holds something other than a Module is skipped without a stack trace.
            module = value instanceof Module ? (Module) value : null;
        } catch (Throwable th) {
            th.printStackTrace();
        }
        // Logged for every entry, including skipped ones where module is null, so missing
        // modules show up in the log.
        FileLogger.i("KoinRegister", "module = " + module + ", className = " + className);
        return module;
    }
}
