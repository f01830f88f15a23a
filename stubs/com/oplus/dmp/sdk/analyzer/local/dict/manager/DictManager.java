/*
 * Stand-in for part of the DMP search SDK (com.oplus.dmp.sdk, the client library of the content-index
 * service; absent from the tree): the local analyzer's named-entity dictionaries. Callers hand in
 * dictionary files (DictConfig) or in-memory dictionaries (element -> dictionary names); each file is
 * read with ReadSimpleTermDict when dealWithNonTimeNerDict runs.
 */
package com.oplus.dmp.sdk.analyzer.local.dict.manager;

import com.oplus.dmp.sdk.analyzer.local.dict.entity.LocalAnalyzerConfigure;
import com.oplus.dmp.sdk.analyzer.local.dict.read.ReadSimpleTermDict;
import com.oplus.dmp.sdk.analyzer.local.dict.reader.SystemFileReader;
import com.oplus.dmp.sdk.common.dict.DictConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DictManager {
    private static final DictManager INSTANCE = new DictManager();

    private volatile boolean mInit;
    private final List<DictConfig> mPendingDicts = new ArrayList<>();
    /** Element -> names of the dictionaries that hold it. */
    private final Map<String, List<String>> mNerDict = new HashMap<>();

    private DictManager() {
    }

    public static DictManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean init(LocalAnalyzerConfigure configure) {
        mInit = true;
        return true;
    }

    public boolean checkInit() {
        return mInit;
    }

    public synchronized void setUpdateNerDict(List<DictConfig> configs) {
        if (configs != null) {
            mPendingDicts.addAll(configs);
        }
    }

    public synchronized void setNerDynamicDict(HashMap<String, List<String>> dicts) {
        if (dicts != null) {
            for (Map.Entry<String, List<String>> entry : dicts.entrySet()) {
                mNerDict.computeIfAbsent(entry.getKey(), k -> new ArrayList<>()).addAll(entry.getValue());
            }
        }
    }

    /** Reads the pending dictionary files; the names of those that can't be read go to failedNames. */
    public synchronized void dealWithNonTimeNerDict(List<String> failedNames) {
        for (DictConfig config : mPendingDicts) {
            String path = config.getDictFileFolderPath() + File.separator + config.getDictFileName();
            ReadSimpleTermDict reader = new ReadSimpleTermDict(new SystemFileReader(path));
            if (!reader.initDict()) {
                failedNames.add(config.getDictName());
                continue;
            }
            for (String element : reader.getDict()) {
                List<String> names = mNerDict.computeIfAbsent(element, k -> new ArrayList<>());
                if (!names.contains(config.getDictName())) {
                    names.add(config.getDictName());
                }
            }
        }
        mPendingDicts.clear();
    }
}
