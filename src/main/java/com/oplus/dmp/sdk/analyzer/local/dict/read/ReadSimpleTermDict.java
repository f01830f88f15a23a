/*
 * Loads a word set from the first token of each line and tracks the length of the longest word.
 * After a successful initDict it wraps the set and that length in a SimpleTermDictEntity, read
 * through getTermDictEntity.
 */
package com.oplus.dmp.sdk.analyzer.local.dict.read;

import com.oplus.dmp.sdk.analyzer.local.dict.entity.SimpleTermDictEntity;
import com.oplus.dmp.sdk.analyzer.local.dict.reader.AbstractReader;
import com.oplus.dmp.sdk.common.log.Logger;

import java.util.HashSet;
import java.util.regex.Pattern;

/**
 * 读取简单字典表（仅存放词表）
 *
 */
public class ReadSimpleTermDict extends AbstractReadDict<HashSet<String>> {
    /**
     * 字典最大长度
     */
    private int mMaxLength = 0;

    private static final String TAG = ReadSimpleTermDict.class.getSimpleName();

    /**
     * 分隔符
     */
    private final Pattern mSplitPattern = Pattern.compile("\\s+");

    /**
     * 构造方法
     *
     * @param fileReader 文件读取方式
     */
    public ReadSimpleTermDict(AbstractReader fileReader) {
        super(new HashSet<>(), fileReader);
    }

    @Override
    public void clear(HashSet<String> data) {
        data.clear();
    }

    @Override
    public void handleLine(String line, HashSet<String> data) {
        // A blank line trims to an empty string and splits to one empty token, which is then added
        // with length zero; tokens after the first are ignored.
        String[] vc = mSplitPattern.split(line.trim());
        if (vc == null || vc.length < 1) {
            return;
        }
        String item = vc[0];
        if (item == null) {
            return;
        }
        // Length counts UTF-16 chars, e.g. the word "abc" makes mMaxLength at least 3.
        mMaxLength = Math.max(mMaxLength, item.length());
        data.add(item);
    }

    /**
     * Stays null until initDict succeeds, and a failed call leaves any earlier entity in place.
     */
    private SimpleTermDictEntity mTermDictEntity;

    /**
     * 获取简单词典实体
     *
     * @return 简单词典实体
     */
    public SimpleTermDictEntity getTermDictEntity() {
        return mTermDictEntity;
    }

    @Override
    public boolean initDict() {
        boolean ret = super.initDict();
        if (ret) {
            // handleLine has run for each line by now, so mMaxLength covers the loaded words.
            mTermDictEntity = new SimpleTermDictEntity(getDict(), mMaxLength);
        }
        Logger.d(TAG, "dict max length:" + mMaxLength);
        return ret;
    }
}
