package com.velvatra.common.dragselection.action;

import android.net.Uri;

import java.util.ArrayList;

/**
 * Holds six separate change lists and a select-all flag. The getters return the live lists, so
 * callers fill them directly. Dropped content URIs are the selected items, dropped texts the
 * deselected ones, HTML texts the removed ones, folder paths the checked ones, other file paths the
 * unselected ones (from DocumentsUI) or the added ones (from a drag's clip extras).
 */
public final class SelectionChanges {
   public boolean selectAll;
   public final ArrayList<Uri> selectedItems = new ArrayList<>();
   public final ArrayList<String> unselectedItems = new ArrayList<>();
   public final ArrayList<String> checkedItems = new ArrayList<>();
   public final ArrayList<String> deselectedItems = new ArrayList<>();
   public final ArrayList<CharSequence> removedItems = new ArrayList<>();
   public final ArrayList<String> addedItems = new ArrayList<>();

   public final ArrayList<String> getCheckedItems() {
      return this.checkedItems;
   }

   public final ArrayList<CharSequence> getRemovedItems() {
      return this.removedItems;
   }

   public final ArrayList<String> getUnselectedItems() {
      return this.unselectedItems;
   }

   public final ArrayList<String> getAddedItems() {
      return this.addedItems;
   }

   public final ArrayList<String> getDeselectedItems() {
      return this.deselectedItems;
   }

   public final ArrayList<Uri> getSelectedItems() {
      return this.selectedItems;
   }

   public final boolean hasCheckedItems() {
      // XOR with true negates the check, so this is true when at least one item is checked.
      return this.checkedItems.isEmpty() ^ true;
   }

   /**
    * The selectAll flag is not checked, so a change set with only the flag set still counts as
    * empty.
    */
   public final boolean isAllEmpty() {
      return this.selectedItems.isEmpty() && this.checkedItems.isEmpty() && this.unselectedItems.isEmpty() && this.addedItems.isEmpty() && this.deselectedItems.isEmpty() && this.removedItems.isEmpty();
   }

   // True only when the deselected or removed lists are the sole non-empty ones.
   public final boolean hasDeselectedOrRemoved() {
      boolean selectedEmpty = this.selectedItems.isEmpty();
      boolean result = false;
      // If every list is empty, the result is false.
      if(selectedEmpty && this.checkedItems.isEmpty() && this.unselectedItems.isEmpty() && this.addedItems.isEmpty() && (!this.deselectedItems.isEmpty() || !this.removedItems.isEmpty())) {
         result = true;
      }

      return result;
   }

   public final boolean isSelectAll() {
      return this.selectAll;
   }

   public final void setSelectAll(boolean selectAll) {
      this.selectAll = selectAll;
   }
}
