/*
 * Builds a map from the first token of each line to the set of second tokens seen with it, so a
 * key on several lines collects all its values.
 */
package com.oplus.dmp.sdk.analyzer.local.dict.read;

import com.oplus.dmp.sdk.analyzer.local.dict.reader.AbstractReader;

import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Pattern;

/**
 * 读取哈希表格式的字典表
 *
 */
public class ReadHashMapDict extends AbstractReadDict<HashMap<String, HashSet<String>>> {
    /**
     * 切割符
     */
    private final Pattern mSplitPattern = Pattern.compile("\\s+");

    /**
     * 构造方法
     *
     * @param data       哈希表
     * @param fileReader 文件读取方式
     */
    public ReadHashMapDict(HashMap<String, HashSet<String>> data,
                           AbstractReader fileReader) {
        super(data, fileReader);
    }

    @Override
    public void clear(HashMap<String, HashSet<String>> data) {
        data.clear();
    }

    @Override
    public void handleLine(String line, HashMap<String, HashSet<String>> data) {
        // Lines are trimmed and split on runs of whitespace; lines with fewer than two tokens are
        // skipped and tokens past the second are ignored.
        String[] vc = mSplitPattern.split(line.trim());
        if (vc == null || vc.length < 2) {
            return;
        }
        String first = vc[0];
        HashSet<String> second;
        // Creates the set on first sight of a key; the HashSet drops a repeated pair, e.g. lines
        // "a b", "a c", "a b" give a -> {b, c}.
        if (!data.containsKey(first)) {
            second = new HashSet<>();
            data.put(first, second);
        }
        second = data.get(first);
        second.add(vc[1]);
    }
}
