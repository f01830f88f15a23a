/*
 * Loads a word-frequency table from lines of a word and an integer count, summing all counts into
 * mTotalFreq. Each word's prefixes are also stored with count zero, so the map can tell whether a
 * string starts some dictionary word. A successful initDict wraps the map and the total in a
 * TermDictEntity.
 */
package com.oplus.dmp.sdk.analyzer.local.dict.read;

import util.StringUtils;

import android.content.Context;

import com.oplus.dmp.sdk.analyzer.local.dict.entity.TermDictEntity;
import com.oplus.dmp.sdk.analyzer.local.dict.reader.AbstractReader;

import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * 读取terms词频表
 *
 */
@Deprecated
public class ReadTermDict extends AbstractReadDict<HashMap<String, Integer>> {
    /**
     * 分割符
     */
    private final Pattern mSplitPattern = Pattern.compile("\\s+");
    /**
     * 总词频
     */
    private long mTotalFreq;
    /**
     * 上下文
     */
    private Context mContext;

    /**
     * 构造方法
     *
     * @param fileReader 文件读取方式
     */
    public ReadTermDict(AbstractReader fileReader) {
        super(new HashMap<>(), fileReader);
    }

    @Override
    public void clear(HashMap<String, Integer> data) {
        data.clear();
    }

    /**
     * 处理一行数据
     *
     * @param line 数据
     * @param data 数据表
     */
    @Override
    public void handleLine(String line, HashMap<String, Integer> data) {
        String[] vc = mSplitPattern.split(line.trim());
        if (vc == null || vc.length < 2) {
            return;
        }
        // Lines whose second token fails StringUtils.isNumeric, or whose first token is empty, are
        // skipped.
        if (!StringUtils.isNumeric(vc[1])) {
            return;
        }
        String item = vc[0];
        if (StringUtils.isEmpty(item)) {
            return;
        }
        // A word on two lines keeps its last count while mTotalFreq adds both counts.
        int freq = Integer.parseInt(vc[1]);

        // 词语和出现频率
        data.put(item, freq);
        // 累加总词频
        mTotalFreq += freq;
        // 前缀词
        for (int i = 0; i < item.length(); i++) {
            // For "abc 5" this adds a=0 and ab=0; the full word already holds 5. An existing key
            // is not touched here, but a later line for a word stored as a prefix replaces its
            // zero through put.
            String key = item.substring(0, i + 1);
            if (!data.containsKey(key)) {
                data.put(key, 0);
            }
        }
    }

    private TermDictEntity mTermDictEntity;

    /**
     * 获取词表
     *
     * @return 词表
     */
    public TermDictEntity getTermDictEntity() {
        return mTermDictEntity;
    }

    @Override
    public boolean initDict() {
        mTotalFreq = 0;
        // Runs clear and then handleLine for each line, filling the map and mTotalFreq.
        boolean ret = super.initDict();
        if (ret) {
            // mTotalFreq is reset before each load, so it holds only the current total.
            mTermDictEntity = new TermDictEntity(getDict(), mTotalFreq);
        }
        return ret;
    }
}
