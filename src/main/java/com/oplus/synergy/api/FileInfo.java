/*
 * Parcelable record of one file holding its name, size, path, Uri, checksum and type, all public
 * and mutable. writeToParcel and the Parcel constructor must handle the fields in the same order
 * (name, size, path, uri, checksum, type), or every later field is read from the wrong bytes.
 * fromBean and toBean copy the same six fields to and from transfer.LocalFileInfo.
 */
package com.oplus.synergy.api;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import transfer.LocalFileInfo;

public class FileInfo implements Parcelable {
   /**
    * Used by the Binder helpers to rebuild instances. newArray only allocates an empty array of
    * the requested length.
    */
   public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
      public FileInfo createFromParcel(Parcel parcel) {
         return new FileInfo(parcel);
      }

      public FileInfo[] newArray(int size) {
         return new FileInfo[size];
      }
   };
   public String checksum;
   public String fileName;
   public long fileSize;
   public String fileType;
   public String filePath;
   public Uri uri;

   public FileInfo(Parcel parcel) {
      this.fileName = parcel.readString();
      this.fileSize = parcel.readLong();
      this.filePath = parcel.readString();
      // readParcelable returns null when writeParcelable was given a null Uri, so uri may be null
      // after a round trip.
      this.uri = (Uri)parcel.readParcelable(Uri.class.getClassLoader());
      this.checksum = parcel.readString();
      this.fileType = parcel.readString();
   }

   public FileInfo() {
   }

   /**
    * Builds a FileInfo from all six of the bean's fields. A null bean throws NullPointerException
    * on the first getter.
    */
   public static FileInfo fromBean(LocalFileInfo bean) {
      FileInfo info = new FileInfo();
      info.setFilePath(bean.getFilePath());
      info.setFileName(bean.getFileName());
      info.setFileSize(bean.getFileSize());
      info.setChecksum(bean.getChecksum());
      info.setUri(bean.getUri());
      info.setFileType(bean.getFileType());
      return info;
   }

   public String getFilePath() {
      return this.filePath;
   }

   public int describeContents() {
      return 0;
   }

   public String getFileName() {
      return this.fileName;
   }

   public String getChecksum() {
      return this.checksum;
   }

   public long getFileSize() {
      return this.fileSize;
   }

   public String getFileType() {
      return this.fileType;
   }

   public Uri getUri() {
      return this.uri;
   }

   public void setFilePath(String filePath) {
      this.filePath = filePath;
   }

   public void setFileName(String fileName) {
      this.fileName = fileName;
   }

   public void setChecksum(String checksum) {
      this.checksum = checksum;
   }

   public void setFileSize(long fileSize) {
      this.fileSize = fileSize;
   }

   public void setFileType(String fileType) {
      this.fileType = fileType;
   }

   public void setUri(Uri uri) {
      this.uri = uri;
   }

   public LocalFileInfo toBean() {
      LocalFileInfo bean = new LocalFileInfo();
      bean.setFileName(this.fileName);
      bean.setFileSize(this.fileSize);
      bean.setUri(this.uri);
      bean.setFilePath(this.filePath);
      bean.setChecksum(this.checksum);
      bean.setFileType(this.fileType);
      return bean;
   }

   /**
    * Prints only the name, size and type; the path, Uri and checksum are left out of the text.
    */
   public String toString() {
      return "FileInfo{mFileName='" + this.fileName + '\'' + ", mFileSize=" + this.fileSize + ", mFileType='" + this.fileType + '\'' + '}';
   }

   public void writeToParcel(Parcel parcel, int flags) {
      parcel.writeString(this.fileName);
      parcel.writeLong(this.fileSize);
      parcel.writeString(this.filePath);
      // flags is passed through, so a return-value write coming from a Stub reaches the Uri as
      // well.
      parcel.writeParcelable(this.uri, flags);
      parcel.writeString(this.checksum);
      parcel.writeString(this.fileType);
   }
}
