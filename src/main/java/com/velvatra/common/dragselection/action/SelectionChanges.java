package com.velvatra.common.dragselection.action;

import java.util.ArrayList;

/**
 * Holds six separate change lists and a select-all flag. The getters return the live lists, so
 * callers fill them directly.
 */
public final class SelectionChanges {
   public boolean selectAll;
   public final ArrayList selectedItems = new ArrayList();
   public final ArrayList unselectedItems = new ArrayList();
   public final ArrayList checkedItems = new ArrayList();
   public final ArrayList deselectedItems = new ArrayList();
   public final ArrayList removedItems = new ArrayList();
   public final ArrayList addedItems = new ArrayList();

   public final ArrayList getCheckedItems() {
      return this.checkedItems;
   }

   public final ArrayList getRemovedItems() {
      return this.removedItems;
   }

   public final ArrayList getUnselectedItems() {
      return this.unselectedItems;
   }

   public final ArrayList getAddedItems() {
      return this.addedItems;
   }

   public final ArrayList getDeselectedItems() {
      return this.deselectedItems;
   }

   public final ArrayList getSelectedItems() {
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
