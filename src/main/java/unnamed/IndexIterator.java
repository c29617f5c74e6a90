/*
 * Walks an ArgumentList's values as primitive ints by position, from index 0 up to its count.
 */
package unnamed;

import kotlin.collections.IntIterator;

public final class IndexIterator extends IntIterator {
   public final ArgumentList source;
   public int index;

   public IndexIterator(ArgumentList source) {
      this.source = source;
   }

   public final boolean hasNext() {
      // The count is re-read on every call.
      return this.index < this.source.count();
   }

   public final int nextInt() {
      int current = this.index++;
      return this.source.valueAt(current);
   }
}
