/*
 * Supplies dictionary text from a path on the file system, decoded as UTF-8.
 */
package com.oplus.dmp.sdk.analyzer.local.dict.reader;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * 按系统的文件读取方式
 *
 */
public class SystemFileReader extends AbstractReader {
    /**
     * 文件路径
     */
    public final String mFilePath;

    /**
     * 构造方法
     *
     * @param filePath 文件路径
     */
    public SystemFileReader(String filePath) {
        mFilePath = filePath;
    }

    @Override
    public Reader getReader() throws FileNotFoundException {
        // Opens a new stream on every call and leaves closing it to the caller. A missing file
        // raises FileNotFoundException, which initDict catches as an IOException.
        return new InputStreamReader(new FileInputStream(mFilePath), StandardCharsets.UTF_8);
    }
}
