/*
 * Open-addressing map from long keys to object values, with one control byte per slot packed into
 * long words beside parallel key and value arrays. A slot's byte holds the low 7 hash bits when
 * full, 128 when empty and 254 after a removal. The byte just past the last slot is a 255
 * sentinel, and the first slots' bytes are mirrored after it so an 8-byte read starting near the
 * end still sees the wrapped slots. findSlot both looks up and inserts, first reclaiming deleted
 * slots in place or growing the table when its budget is spent; put writes into the returned slot
 * and remove marks a slot deleted.
 */
package unnamed;

import kotlin.collections.ArraysKt;

public final class LongHashMap extends HashMapBase {
   /**
    * Number of inserts that may still consume an empty slot. It is set to the size limit for the
    * capacity minus size, and is lowered only when an insert lands on an empty byte rather than a
    * deleted one.
    */
   public int growthLimit;

   public LongHashMap() {
      this(6);
   }

   public LongHashMap(int capacity) {
      super();
      super.metadata = ControlTables.emptyGroup;
      super.keys = EmptyArrays.emptyLongs;
      super.values = EmptyTables.emptyObjects;

      // A non-negative request is turned into a slot count by ControlTables before allocation; a
      // negative one fails through Logger2.throwIllegalArgument.
      if (capacity >= 0) {
         this.allocate(ControlTables.capacityForSize(capacity));
      } else {
         Logger2.throwIllegalArgument("Capacity must be a positive value.");
         throw null;
      }
   }

   public final int findSlot(long key) {
      // Scrambles the key hash with a multiply and a shift-xor. The upper 25 bits then become the
      // starting probe position, and the low 7 bits become the tag stored in the control byte.
      int mixed = Long.hashCode(key) * -862048943;
      mixed ^= mixed << 16;
      int hash0 = mixed >>> 7;
      int hash1 = mixed & 127;
      // capacity doubles as the probe mask: every probe index is wrapped by and-ing with it.
      int mask = this.capacity;
      int i = hash0 & mask;
      int s = 0;

      while(true) {
         long[] ctrl = super.metadata;
         int block = i >> 3;
         int offset = (i & 7) << 3;
         long low = ctrl[block] >>> offset;
         // Loads the eight control bytes that start at slot i, which span two words when i is not
         // a multiple of 8; e.g. i = 10 takes bytes 10 to 15 from word 1 and bytes 16 and 17 from
         // word 2. The sign mask zeroes the second part when the offset is 0, because a Java shift
         // by 64 would leave the whole next word in place.
         long high = ctrl[block + 1] << (64 - offset) & (-offset) >> 63;
         long word = low | high;

         long h1l = (long)hash1;
         long foundBits = (long) 72340172838076673L;
         long xor = word ^ h1l * foundBits;
         // Flags each byte lane whose control byte equals the tag, using the borrow-based
         // zero-byte test on the xor. Any lane flagged in error is filtered out by the key
         // comparison below.
         long matchBits = (xor - foundBits) & ~xor & 0x8080808080808080L;

         while(matchBits != 0L) {
            // The lane number is added to i and wrapped, so a match in a mirrored byte maps back
            // to the start; e.g. lane 3 at i = 13 with mask 15 gives slot 0.
            int trailing = (Long.numberOfTrailingZeros(matchBits) >> 3) + i;
            int slot = trailing & mask;
            if (super.keys[slot] == key) {
               return slot;
            }

            // Clears the lowest flag so the next candidate in this group is tried.
            matchBits &= matchBits - 1L;
         }

         // A lane whose high bit is set and second bit clear is an empty byte (128, but not 254 or
         // 255). One such lane in the group proves the key is absent, so probing stops and the key
         // is inserted.
         if ((~word << 6 & word & 0x8080808080808080L) != 0L) {
            int empty = this.findEmptySlot(hash0);

            // Cleanup runs only when no budget remains and the chosen slot is not a deleted one,
            // because reusing a deleted slot does not consume budget.
            if (this.growthLimit == 0 && (this.metadata[empty >> 3] >> ((empty & 7) << 3) & 255L) != 254L) {
               // Compares size*32 with capacity*25 as unsigned products. Tables with more than 8
               // slots that are at most about 78% full are rehashed in place to purge deleted
               // markers; all others grow. E.g. capacity 15 rehashes at size 11 (352 ≤ 375) but
               // grows at size 12 (384).
               if (this.capacity > 8 && Long.compareUnsigned(DrawableFactory.unsignedProduct(this.size, 32L), DrawableFactory.unsignedProduct(this.capacity, 25L)) <= 0) {
                  long[] cB = this.metadata;
                  int oldSize = this.capacity;
                  long[] oldKeys = this.keys;
                  Object[] oldValues = this.values;
                  int groups = (oldSize + 7) >> 3;
                  int groupIndex = 0;

                  // Turn deleted slots into empty ones and full slots into deleted ones.
                  while(groupIndex < groups) {
                     long group = cB[groupIndex];
                     long highBits = (group & 0x8080808080808080L);
                     // Per byte, a clear high bit (full) gives 255, masked to 254, and a set high
                     // bit gives 127 + 1 = 128; the lane sums never carry into the next byte.
                     cB[groupIndex] = (~highBits + (highBits >>> 7)) & 0xfefefefefefefefeL;
                     ++groupIndex;
                  }

                  // Restore the sentinel byte.
                  int last = ArraysKt.getLastIndex(cB) - 1;
                  cB[last] = cB[last] & 0xffffffffffffffL | 0xff00000000000000L;
                  // Mirror the first group at the end.
                  cB[ArraysKt.getLastIndex(cB)] = cB[0];

                  // Move every formerly full slot to its probe position.
                  int i2 = 0;

                  while(i2 != oldSize) {
                     int block4 = i2 >> 3;
                     long group = cB[block4];
                     int shift = (i2 & 7) << 3;
                     long slotCtrl = (group >> shift) & 255L;
                     if (slotCtrl != 128L && slotCtrl == 254L) {
                        int hash = Long.hashCode(oldKeys[i2]) * -862048943;
                        hash ^= hash << 16;
                        int hash0b = hash >>> 7;
                        int dest = this.findEmptySlot(hash0b);
                        int home = hash0b & oldSize;
                        int dIndex = (dest - home) & oldSize;
                        int currentGroup = ((i2 - home) & oldSize) / 8;
                        // If the entry's best free slot lies in the same probe group as its
                        // current position, both measured from its home position, the entry stays
                        // put and only gets its tag back.
                        if (dIndex / 8 == currentGroup) {
                           cB[block4] = ((long)(hash & 127) << shift) | (cB[block4] & ~(255L << shift));
                           cB[cB.length - 1] = cB[0] & 0xffffffffffffffL | 0x8000000000000000L;
                           ++i2;
                        } else {
                           group = cB[dest >> 3];
                           int destShift = (dest & 7) << 3;
                           long ctrl2 = group >> destShift & 255L;
                           // The target is empty, so the key and value move there and the old slot
                           // is marked empty.
                           if (ctrl2 == 128L) {
                              cB[dest >> 3] = group & ~(255L << destShift) | (long)(hash & 127) << destShift;
                              cB[block4] = cB[block4] & ~(255L << shift) | 128L << shift;
                              oldKeys[dest] = oldKeys[i2];
                              oldKeys[i2] = 0L;
                              oldValues[dest] = oldValues[i2];
                              oldValues[i2] = null;
                              cB[cB.length - 1] = cB[0] & 0xffffffffffffffL | 0x8000000000000000L;
                              ++i2;
                           } else {
                              // The target holds another displaced entry, so the two are swapped
                              // and i2 does not advance; the entry swapped in is placed on the
                              // next pass.
                              cB[dest >> 3] = ((long)(hash & 127) << destShift) | (group & ~(255L << destShift));
                              long tmpKey = oldKeys[dest];
                              oldKeys[dest] = oldKeys[i2];
                              oldKeys[i2] = tmpKey;
                              Object tmpValue = oldValues[dest];
                              oldValues[dest] = oldValues[i2];
                              oldValues[i2] = tmpValue;
                              cB[cB.length - 1] = cB[0] & 0xffffffffffffffL | 0x8000000000000000L;
                           }
                        }
                     } else {
                        ++i2;
                     }
                  }

                  // With the deleted markers purged, the budget is recomputed from the unchanged
                  // capacity.
                  this.growthLimit = ControlTables.maxSizeFor(this.capacity) - this.size;
               } else {
                  int grownCapacity = ControlTables.nextCapacity(this.capacity);
                  long[] oldMetadata = this.metadata;
                  long[] oldKeys = this.keys;
                  Object[] oldValues = this.values;
                  int oldCapacity = this.capacity;
                  // allocate replaces the arrays, so the old ones are captured first. It also sets
                  // growthLimit from the current size, which already counts the entries copied
                  // back below, so reinsertion does not touch the budget.
                  this.allocate(grownCapacity);
                  long[] newMetadata = this.metadata;
                  long[] newKeys = this.keys;
                  Object[] newValues = this.values;
                  int newCapacity = this.capacity;
                  int index = 0;

                  while(index < oldCapacity) {
                     // Only full slots, whose byte is below 128, are carried over. Keys are
                     // already unique, so each goes straight to the first free slot in its probe
                     // sequence.
                     if ((oldMetadata[index >> 3] >> ((index & 7) << 3) & 255L) < 128L) {
                        long oldKey = oldKeys[index];
                        int hash = Long.hashCode(oldKey) * -862048943;
                        hash ^= hash << 16;
                        int hash0c = hash >>> 7;
                        int newIndex = this.findEmptySlot(hash0c);
                        int block3 = newIndex >> 3;
                        int shift = (newIndex & 7) << 3;
                        newMetadata[block3] = (newMetadata[block3] & ~(255L << shift)) | ((long)(hash & 127) << shift);
                        // Keeps the mirrored copy after the sentinel in step. E.g. slot 0 with
                        // capacity 15 gives (9 + 7) >> 3 = word 2, the trailing word, while slot
                        // 10 gives word 1, its own word, where the write changes nothing.
                        newMetadata[((newIndex - 7) & newCapacity) + (newCapacity & 7) >> 3] = newMetadata[block3];
                        newKeys[newIndex] = oldKey;
                        newValues[newIndex] = oldValues[index];
                     }

                     ++index;
                  }
               }

               // Cleanup or growth moved entries, so the insertion slot is looked up again.
               empty = this.findEmptySlot(hash0);
            }

            // Only a claimed empty byte (128) lowers the budget; a reused deleted slot leaves it
            // unchanged. The slot's byte is set to the tag, and the key and value are left for put
            // to write.
            ++this.size;
            int limit = this.growthLimit;
            long[] cB2 = this.metadata;
            int block2 = empty >> 3;
            int shift = (empty & 7) << 3;
            long current = cB2[block2];
            long ctrlH1 = (long)hash1;
            int claimed;
            if ((current >> shift & 255L) != 128L) {
               claimed = 0;
            } else {
               claimed = 1;
            }

            this.growthLimit = limit - claimed;
            cB2[block2] = (current & ~(255L << shift)) | (ctrlH1 << shift);
            cB2[((empty - 7) & this.capacity) + (this.capacity & 7) >> 3] = cB2[block2];
            return empty;
         }

         // The probe step widens by 8 each round, moving 8, then 16 more, then 24 more, always
         // wrapped by the mask.
         i = ((s += 8) + i) & mask;
      }
   }

   /**
    * Returns the first slot in hash0's probe sequence whose byte has its high bit set and lowest
    * bit clear. That test matches empty (128) and deleted (254) but not the 255 sentinel, and the
    * loop runs until such a slot is found.
    */
   public final int findEmptySlot(int hash0) {
      int mask = this.capacity;
      int i = hash0 & mask;
      int s = 0;

      while(true) {
         long[] cB = this.metadata;
         int block = i >> 3;
         int offset = (i & 7) << 3;
         long low = cB[block] >>> offset;
         long high = cB[block + 1] << (64 - offset) & (-offset) >> 63;
         long word = low | high;

         long empties = word & (~word << 7);
         long emptyBits = empties & 0x8080808080808080L;
         if (emptyBits != 0L) {
            int trailing = (Long.numberOfTrailingZeros(emptyBits) >> 3) + i;
            return trailing & mask;
         }

         i = ((s += 8) + i) & mask;
      }
   }

   /**
    * Builds a fresh table. Non-positive requests share ControlTables.emptyGroup with capacity 0;
    * others get at least 7 slots. The control array holds the slots, the sentinel and the mirror,
    * e.g. 7 slots take (7 + 15 & -8) >> 3 = 2 words. Keys and values are new arrays, so callers
    * must copy the old entries themselves.
    */
   public final void allocate(int capacity) {
      int x;
      if (capacity > 0) {
         x = Math.max(7, ControlTables.normalizeCapacity(capacity));
      } else {
         x = 0;
      }

      this.capacity = x;
      long[] control;
      if (x == 0) {
         control = ControlTables.emptyGroup;
      } else {
         control = new long[(x + 15 & -8) >> 3];
         java.util.Arrays.fill(control, -9187201950435737472L);
      }

      super.metadata = control;
      int sentinelBlock = x >> 3;
      int offset = (x & 7) << 3;
      long block = control[sentinelBlock];
      // Writes 255 at byte x, just past the last slot, as the sentinel; neither probe loop treats
      // this byte as empty or free.
      control[sentinelBlock] = (block & ~(255L << offset)) | (255L << offset);
      this.growthLimit = ControlTables.maxSizeFor(this.capacity) - this.size;
      super.keys = new long[x];
      super.values = new Object[x];
   }

   /**
    * Probes exactly as findSlot does. On a match the slot is marked deleted (254), not empty, so
    * later probes for other keys continue past it; the mirror is kept in step and the value is
    * cleared and returned. The old key stays in the keys array and growthLimit is unchanged. An
    * empty byte in the group means the key is absent and null is returned, which callers cannot
    * tell apart from a stored null.
    */
   public final Object remove(long key) {
      int hash = Long.hashCode(key) * -862048943;
      hash ^= hash << 16;
      int hash1 = hash & 127;
      int mask = this.capacity;
      int hash0 = hash >>> 7;
      int i = hash0 & mask;
      int s = 0;

      while (true) {
         long[] ctrl = super.metadata;
         int block = i >> 3;
         int offset = (i & 7) << 3;
         long low = ctrl[block] >>> offset;
         long high = ctrl[block + 1] << (64 - offset) & (-offset) >> 63;
         long word = low | high;

         long ctrlH1 = (long) hash1;
         long foundBits = (long) 72340172838076673L;
         long xor = word ^ (ctrlH1 * foundBits);
         long matchBits = (xor - foundBits) & ~xor & 0x8080808080808080L;

         while (true) {
            int found;
            if (matchBits != 0L) {
               int trailing = (Long.numberOfTrailingZeros(matchBits) >> 3) + i;
               int slot = trailing & mask;
               if (super.keys[slot] != key) {
                  matchBits &= matchBits - 1L;
                  continue;
               }

               found = slot;
            } else {
               if (((~word << 6) & word & 0x8080808080808080L) != 0L) {
                  found = -1;
               } else {
                  i = ((s += 8) + i) & mask;
                  break;
               }
            }

            int index = found;
            if (index >= 0) {
               --this.size;
               long[] ctrl2 = super.metadata;
               int size = this.capacity;
               int slotBlock = index >> 3;
               int slotShift = (index & 7) << 3;
               long current = ctrl2[slotBlock];
               long deleted = 254L;
               ctrl2[slotBlock] = (current & ~((long) 255 << slotShift)) | (deleted << slotShift);
               ctrl2[(((index - 7) & size) + (size & 7)) >> 3] = ctrl2[slotBlock];
               Object[] values = super.values;
               Object value = values[index];
               values[index] = null;
               return value;
            } else {
               return null;
            }
         }
      }
   }

   /**
    * Inserts or overwrites: findSlot returns either the existing slot or a freshly claimed one,
    * and both arrays are filled here.
    */
   public final void put(long key, Object value) {
      int slot = this.findSlot(key);
      super.keys[slot] = key;
      super.values[slot] = value;
   }

   /**
    * Resets every control word, restores the sentinel and nulls the values without shrinking; the
    * shared empty table is left untouched. Keys are left as they are, and only the control bytes
    * mark slots as full.
    */
   public final void clear() {
      this.size = 0;
      if (super.metadata != ControlTables.emptyGroup) {
         java.util.Arrays.fill(super.metadata, -9187201950435737472L);
         int cap = capacity;
         long[] ctrl = super.metadata;
         int block = cap >> 3;
         int offset = (cap & 7) << 3;
         long entry = ctrl[block];
         ctrl[block] = (entry & ~(255L << offset)) | (255L << offset);
      }

      ArraysKt.fill(super.values, null, 0, this.capacity);
      this.growthLimit = ControlTables.maxSizeFor(this.capacity) - this.size;
   }
}
