/*
 * Lazily reads two scroll-choice list offsets in pixels from dimension resources and caches them
 * in static fields that all callers share.
 */
package com.velvatra.common.dragselection;

import android.content.Context;
import android.content.res.Resources;

import com.oplus.filemanager.R;

public final class ScrollChoiceOffsets {
   public static final ScrollChoiceOffsets INSTANCE = new ScrollChoiceOffsets();
   /**
    * A value of -1 means not yet loaded, and a getter returns it when no Context or Resources was
    * available.
    */
   public static int leftOffset = -1;
   public static int rightOffset = -1;

   public static int getLeftOffset(Context context) {
      if (context != null) {
         Resources resources = context.getResources();
         // The lookup runs only while the cache still holds -1, so the first successful read is
         // reused for every later call.
         if (resources != null && leftOffset == -1) {
            leftOffset = resources.getDimensionPixelOffset(R.dimen.coui_listview_scrollchoice_left_offset);
         }
      }

      return leftOffset;
   }

   public static int getRightOffset(Context context) {
      if (context != null) {
         Resources resources = context.getResources();
         if (resources != null && rightOffset == -1) {
            rightOffset = resources.getDimensionPixelOffset(R.dimen.coui_listview_scrollchoice_right_offset);
         }
      }

      return rightOffset;
   }
}
