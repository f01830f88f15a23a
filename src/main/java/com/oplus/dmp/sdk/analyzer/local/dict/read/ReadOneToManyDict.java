/*
 * Maps the first token of a line to a list of the remaining tokens, and builds its own HashMap in
 * the constructor instead of taking one from the caller.
 */
package com.oplus.dmp.sdk.analyzer.local.dict.read;

import com.oplus.dmp.sdk.analyzer.local.dict.reader.AbstractReader;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * 读取一对多的字典表
 *
 */
public class ReadOneToManyDict extends AbstractReadDict<HashMap<String, List<String>>> {
    /**
     * 分割符
     */
    private final Pattern mSplitPattern = Pattern.compile("\\s+");

    /**
     * 构造方法，该字典表是一对多的，不需要再构造传递存储字典的哈希表
     *
     * @param fileReader 文件读取方式
     */
    public ReadOneToManyDict(AbstractReader fileReader) {
        super(new HashMap<>(), fileReader);
    }

    @Override
    public void clear(HashMap<String, List<String>> data) {
        data.clear();
    }

    @Override
    public void handleLine(String line, HashMap<String, List<String>> data) {
        String[] vc = mSplitPattern.split(line.trim());
        if (vc.length < 2) {
            return;
        }
        String first = vc[0];

        List<String> second;
        // Only the first line for a key is stored; later lines with the same key are ignored
        // entirely.
        if (!data.containsKey(first)) {
            // The filter drops every token equal to the key, not just the first one, so "a b a c"
            // stores a -> [b, c] with the order of the rest kept.
            second = Arrays.stream(vc).filter(s -> !s.equals(first)).collect(Collectors.toList());
            data.put(first, second);
        }
    }
}
