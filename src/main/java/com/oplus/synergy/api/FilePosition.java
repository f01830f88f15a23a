/*
 * Parcelable pair of int bounds, start and end, that is written and read in that order and
 * converted to transfer.LocalDisplayInfo by toBean.
 */
package com.oplus.synergy.api;

import android.os.Parcel;
import android.os.Parcelable;

import transfer.LocalDisplayInfo;

public class FilePosition implements Parcelable {
   public static final Creator<FilePosition> CREATOR = new Creator<FilePosition>() {
      public FilePosition createFromParcel(Parcel parcel) {
         return new FilePosition(parcel);
      }

      public FilePosition[] newArray(int size) {
         return new FilePosition[size];
      }
   };
   public int end;
   public int start;

   /**
    * This is the only constructor, so instances are built from a Parcel. Reading start before end
    * mirrors the order used by writeToParcel.
    */
   public FilePosition(Parcel parcel) {
      this.start = parcel.readInt();
      this.end = parcel.readInt();
   }

   public LocalDisplayInfo toBean() {
      LocalDisplayInfo info = new LocalDisplayInfo();
      info.setStart(this.start);
      info.setEnd(this.end);
      return info;
   }

   public int describeContents() {
      return 0;
   }

   public void writeToParcel(Parcel parcel, int flags) {
      parcel.writeInt(this.start);
      parcel.writeInt(this.end);
   }
}
