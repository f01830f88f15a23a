/*
 * Read-only iterator over an Object array. index starts at 0 and moves up by one on each next;
 * hasNext compares it with the array length, and remove always throws.
 */
package kotlin.jvm.internal;

import app.marker.IteratorMarker;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ArrayIterator implements Iterator, IteratorMarker {
   public final Object[] array;
   public int index;

   public ArrayIterator(Object[] object) {
      this.array = object;
   }

   @Override
   public boolean hasNext() {
      return this.index < this.array.length;
   }

   @Override
   public Object next() {
      try {
         Object object = this.array[this.index++];
         return object;
      } catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException) {
         // Undoes the increment so index stays at the length after running past the end. The error
         // is rethrown as NoSuchElementException, as Iterator callers expect.
         this.index = this.index - 1;
         throw new NoSuchElementException(arrayIndexOutOfBoundsException.getMessage());
      }
   }

   @Override
   public void remove() {
      throw new UnsupportedOperationException("Operation is not supported for read-only collection");
   }
}
