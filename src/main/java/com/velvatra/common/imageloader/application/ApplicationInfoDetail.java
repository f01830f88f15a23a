/*
 * Serializable record of an app package's path, version, name and icon bitmap. Bitmap is
 * transient, so the icon is written by hand as PNG bytes. getSize estimates the memory the record
 * occupies.
 */
package com.velvatra.common.imageloader.application;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ApplicationInfoDetail implements Serializable {
    public static final int APPLICATION_QUALITY = 100;
    private static final long serialVersionUID = -8184727572578222776L;
    public String mApkName;
    public String mApkVersion;
    public transient Bitmap mBitmap;
    public String mPath;

    /**
     * Must read fields in the same order writeObject wrote them: path, version, name, byte count,
     * then the PNG bytes.
     */
    private void readObject(ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException {
        this.mPath = (String) objectInputStream.readObject();
        this.mApkVersion = (String) objectInputStream.readObject();
        this.mApkName = (String) objectInputStream.readObject();
        int readInt = objectInputStream.readInt();
        byte[] bytes = new byte[readInt];
        int i = 0;
        // A single read may return fewer bytes than asked, so it loops until the count is filled
        // or the stream ends. If the stream ends early, the rest of the array stays zero.
        while (true) {
            int read = objectInputStream.read(bytes, i, readInt - i);
            if (read == -1) {
                break;
            }
            i += read;
            if (i >= readInt) {
                break;
            }
        }
        // A zero count, written when there was no bitmap, gives an empty array that decodes to
        // null.
        this.mBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private void writeObject(ObjectOutputStream objectOutputStream) throws IOException {
        objectOutputStream.writeObject(this.mPath);
        objectOutputStream.writeObject(this.mApkVersion);
        objectOutputStream.writeObject(this.mApkName);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        if (this.mBitmap != null) {
            this.mBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        }
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        objectOutputStream.writeInt(byteArray.length);
        objectOutputStream.write(byteArray);
    }

    /**
     * Sums the default-charset byte lengths of the three strings and the bitmap's byte count. For
     * example, a 3-byte path, 3-byte version, 1-byte name and a 40000-byte bitmap give 40007.
     * Without a bitmap it returns 1, never 0.
     */
    public int getSize() {
        int i;
        if (this.mBitmap != null) {
            String path = this.mPath;
            if (path != null) {
                i = path.getBytes().length + 0;
            } else {
                i = 0 + 0;
            }
            String apkVersion = this.mApkVersion;
            if (apkVersion != null) {
                i += apkVersion.getBytes().length;
            }
            String apkName = this.mApkName;
            if (apkName != null) {
                i += apkName.getBytes().length;
            }
            return this.mBitmap.getByteCount() + i;
        }
        return 1;
    }

    @Override
    public String toString() {
        return "ApplicationInfoDetail{mPath='" + this.mPath + "', mApkVersion='" + this.mApkVersion + "', mApkName='" + this.mApkName + "', mBitmap=" + this.mBitmap + '}';
    }
}
