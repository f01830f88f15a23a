/*
 * Loads a line-based dictionary from an AbstractReader into a data structure of type T that
 * subclasses define. initDict empties the structure through clear, then reads the source line by
 * line. Each line goes through the optional normalizer and then to handleLine, which parses it
 * into the structure. The same T instance given to the constructor is kept and reloaded in place,
 * and getDict returns the current mData.
 */
package com.oplus.dmp.sdk.analyzer.local.dict.read;

import com.oplus.dmp.sdk.analyzer.local.dict.reader.AbstractReader;
import com.oplus.dmp.sdk.analyzer.normalize.INormalize;
import com.oplus.dmp.sdk.analyzer.normalize.UpperToLowerNormalize;
import com.oplus.dmp.sdk.common.exception.IllegalArgumentException;
import com.oplus.dmp.sdk.common.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * 抽象字典读取基类
 *
 */
public abstract class AbstractReadDict<T> {
    /**
     * 日志tag
     */
    private static final String TAG = AbstractReadDict.class.getSimpleName();
    /**
     * 文件读取
     */
    private AbstractReader mFileReader;
    /**
     * 数据结构
     */
    public T mData;
    /**
     * 归一化处理
     */
    private INormalize mNormalize;

    /**
     * 构造方法
     *
     * @param data       字典结构
     * @param fileReader 文件读取方式
     */
    public AbstractReadDict(T data, AbstractReader fileReader) {
        this(data, fileReader, new UpperToLowerNormalize());
    }

    /**
     * 构造方法
     *
     * @param data       字典结构
     * @param fileReader 文件读取方式
     * @param normalize  归一化处理
     */
    public AbstractReadDict(T data, AbstractReader fileReader, INormalize normalize) {
        if (data == null) {
            throw new IllegalArgumentException("when create AbstractDictFileReader,data is empty", 3);
        }

        if (fileReader == null) {
            throw new IllegalArgumentException("when create AbstractDictFileReader,fileReader is Empty", 4);
        }
        mData = data;
        mFileReader = fileReader;
        // normalize may be null; initDict then hands lines to handleLine unchanged.
        mNormalize = normalize;
    }

    /**
     * 初始化字典表
     *
     * @return 初始化是否成功
     */
    public boolean initDict() {
        Logger.d(TAG, "entry initDict");
        // Clearing first makes a repeated call replace the old contents instead of adding to them.
        clear(mData);
        // Both readers are closed by try-with-resources, also when reading fails.
        try (Reader reader = mFileReader.getReader();
             BufferedReader br = new BufferedReader(reader)) {
            String line;
            while ((line = br.readLine()) != null) {
                if (mNormalize != null) {
                    line = mNormalize.normalize(line);
                }
                handleLine(line, mData);
            }
            // true comes only after every line was read. If an IOException breaks off the read,
            // including a missing file from the reader, false is returned and the structure keeps
            // whatever lines were handled before it.
            return true;
        } catch (IOException e) {
            Logger.e(TAG, "init dict failure getDictList:due to IOException:", e);
        }
        return false;
    }

    /**
     * 清理字典数据
     *
     * @param data 字典数据结构
     */
    public abstract void clear(T data);

    /**
     * 处理一行数据
     *
     * @param line 字符串
     * @param data 字典数据结构
     */
    public abstract void handleLine(String line, T data);

    public T getDict() {
        return mData;
    }
}
