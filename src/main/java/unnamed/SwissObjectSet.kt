/*
 * Implements a hash set of objects as an open-addressing table with one control byte per slot,
 * packed eight to a Long. Each element's hash is mixed: its upper bits choose where probing
 * starts, and its low seven bits become the tag stored in the control byte. Lookups compare eight
 * tags at once and confirm candidates with ==. findOrInsert is the shared core: it finds an equal
 * element or claims a slot, rehashing in place or growing first when growthLeft runs out, and its
 * callers then store the element in slots. Removal leaves a 254 tombstone, so probe chains stay
 * intact.
 */
package unnamed

class SwissObjectSet @JvmOverloads constructor(i: Int = 6) : AbstractObjectSet() {

	/**
	 * Counts further inserts into 128-tagged slots before findOrInsert must rebuild; it is reset
	 * to capacityToGrowth(capacity) minus size, and eraseAt does not raise it.
	 */
	var growthLeft = 0

	init {
		control = EMPTY_CONTROL
		slots = EMPTY_SLOTS
		if (i < 0) {
			Logger2.fail("Capacity must be a positive value.")
			throw NullPointerException()
		}
		allocate(capacityForSize(i))
	}

	fun add(o: Any?): Boolean {
		// Returns true only when findOrInsert claimed a new slot, detected by the size change; for
		// an element already present, the same slot is rewritten with o and false is returned.
		val res = size
		val f = findOrInsert(o)
		slots[f] = o
		return size != res
	}

	fun clear() {
		size = 0
		if (control !== EMPTY_CONTROL) {
			// Resets every control word to the fill value allocate uses, then writes 255 into the
			// byte at position capacity, just past the last slot; for capacity 7 that is the top
			// byte of word 0.
			control.fill(-9187201950435737472L)
			val index = capacity shr 3
			val mask = 255L shl ((capacity and 7) shl 3)
			control[index] = (control[index] and mask.inv()) or mask
		}
		slots.fill(null, 0, capacity)
		growthLeft = capacityToGrowth(capacity) - size
	}

	fun findOrInsert(o: Any?): Int {
		// h1 ushr 7 gives the probe start and the low seven bits f7 give the tag, so null and any
		// object hashing to 0 share one chain.
		val e = o?.hashCode() ?: 0
		val h = e * -862048943
		val h1 = h xor (h shl 16)
		val h1Shift = h1 ushr 7
		val f7 = h1 and 0b111_1111
		val cap = capacity
		var idx = h1Shift and cap
		var step = 0
		while (true) {
			val index2bit = idx ushr 3
			// Assembles the eight tags starting at slot idx from two adjacent words. The mask term
			// is zero when idx is a multiple of 8, because a shift by 64 acts as a shift by 0 and
			// would pull in the whole next word. For idx 11 it takes the top five bytes of word 1
			// and the low three of word 2.
			val l = (control[index2bit] ushr ((idx and 7) shl 3)) or
				((control[index2bit + 1] shl (64 - ((idx and 7) shl 3))) and (-((idx and 7) shl 3).toLong() shr 63))
			val broadCasted = f7.toLong() * 72340172838076673L
			val xored = l xor broadCasted
			// l1 flags the bytes whose tag matches f7; each flagged slot is checked with ==,
			// lowest first, then cleared with l1 and (l1 - 1).
			var l1 = (xored.inv() and ((xored - 72340172838076673L))) and -9187201950435737472L
			while (l1 != 0L) {
				val offset = l1.countTrailingZeroBits() shr 3
				val currentIndex = (idx + offset) and cap
				if (slots[currentIndex] == o) {
					return currentIndex
				}
				l1 = l1 and (l1 - 1)
			}
			// eqMod is nonzero only when the group holds a 128 tag, since 254 and 255 both have
			// bit 1 set, so the chain cannot continue past this group and o is absent.
			val eqMod = (l.inv() shl 6) and l and -9187201950435737472L
			if (eqMod != 0L) {
				var freeIndex = findEmptySlot(h1Shift)
				// A rebuild happens only when no growth is left and the chosen slot is not a 254
				// tombstone, because reusing a tombstone consumes no growth.
				if (growthLeft == 0 && ((control[freeIndex shr 3] shr ((freeIndex and 7) shl 3)) and 255L) != 254L) {
					// Rehashes in place when capacity exceeds 8 and size is at most 25/32 of
					// capacity, otherwise grows: with capacity 31, size 24 gives 768 <= 775, while
					// size 25 gives 800.
					if (capacity > 8 && java.lang.Long.compareUnsigned(UnsignedMath.multiply(size, 32L), UnsignedMath.multiply(capacity, 25L)) <= 0) {
						// Rehash in place to reclaim deleted slots
						val ctrl = control
						val oldCapacity = capacity
						val objects = slots
						val num4 = (oldCapacity + 7) shr 3
						var index = 0
						while (index < num4) {
							val l2 = ctrl[index] and -9187201950435737472L
							// After this bulk rewrite, the loop below re-places exactly the slots
							// tagged 254.
							ctrl[index] = -72340172838076674L and (l2.inv() + (l2 ushr 7))
							index += 1
						}
						val last = ctrl.lastIndex
						ctrl[last - 1] = (ctrl[last - 1] and 0x00FFFFFFFFFFFFFFL) or -72057594037927936L
						// The last word mirrors word 0 so group reads that run past the end see
						// current tags; each later change refreshes it.
						ctrl[last] = ctrl[0]
						var i = 0
						while (i != oldCapacity) {
							val shift = (i and 7) shl 3
							val tag = (ctrl[i shr 3] shr shift) and 255L
							if (tag == 0x80L || tag != 254L) {
								i += 1
								continue
							}
							val moved = objects[i]
							val h2 = (moved?.hashCode() ?: 0) * -862048943
							val h2xor = h2 xor (h2 shl 16)
							val h2Shift = h2xor ushr 7
							val ft = findEmptySlot(h2Shift)
							val probeStart = h2Shift and oldCapacity
							// If the new target lies in the same group of eight as the current
							// slot, measured from the element's probe start, the element stays and
							// only its tag is restored.
							if (((ft - probeStart) and oldCapacity) / 8 == ((i - probeStart) and oldCapacity) / 8) {
								ctrl[i shr 3] = ((h2xor and 0x7f).toLong() shl shift) or ((255L shl shift).inv() and ctrl[i shr 3])
								ctrl[ctrl.lastIndex] = (ctrl[0] and 0x00FFFFFFFFFFFFFFL) or Long.MIN_VALUE
								i += 1
								continue
							}
							val ftShift = (ft and 7) shl 3
							val d = ctrl[ft shr 3]
							// A 128 target takes the element and its old slot becomes 128;
							// otherwise the target holds another 254 entry, so the two are swapped
							// and i is decremented to process the swapped-in element next.
							if (((d shr ftShift) and 255L) == 128L) {
								ctrl[ft shr 3] = ((255L shl ftShift).inv() and d) or ((h2xor and 0x7f).toLong() shl ftShift)
								ctrl[i shr 3] = (ctrl[i shr 3] and (255L shl shift).inv()) or (128L shl shift)
								objects[ft] = objects[i]
								objects[i] = null
							} else {
								ctrl[ft shr 3] = ((h2xor and 0x7f).toLong() shl ftShift) or ((255L shl ftShift).inv() and d)
								val buf = objects[ft]
								objects[ft] = objects[i]
								objects[i] = buf
								i -= 1
							}
							ctrl[ctrl.lastIndex] = (ctrl[0] and 0x00FFFFFFFFFFFFFFL) or Long.MIN_VALUE
							i += 1
						}
						growthLeft = capacityToGrowth(capacity) - size
					} else {
						// Grows to nextCapacity and reinserts every slot whose old tag is below
						// 128, without equality checks since the entries are already distinct;
						// allocate has already reset growthLeft.
						val normalol = nextCapacity(capacity)
						val preControl = control
						val preSlots = slots
						val normallolo = capacity
						allocate(normalol)
						val newControl = control
						val newSlots = slots
						val newCapacity = capacity
						var i = 0
						while (i < normallolo) {
							if (((preControl[i shr 3] shr ((i and 7) shl 3)) and 255L) < 128L) {
								val old = preSlots[i]
								val oldHash = (old?.hashCode() ?: 0) * -862048943
								val h4 = oldHash xor (oldHash shl 16)
								val xindex = findEmptySlot(h4 ushr 7)
								val xShift = (xindex and 7) shl 3
								val value = (newControl[xindex shr 3] and (255L shl xShift).inv()) or ((h4 and 0x7f).toLong() shl xShift)
								newControl[xindex shr 3] = value
								// The same word also goes to a second index: with capacity 31,
								// slot 0 maps to word 4 past the last slot, while slots from 7
								// upward map to their own word.
								newControl[(((xindex - 7) and newCapacity) + (newCapacity and 7)) shr 3] = value
								newSlots[xindex] = old
							}
							i += 1
						}
					}
					freeIndex = findEmptySlot(h1Shift)
				}
				size++
				val previousGrowth = growthLeft
				val shiftedControl = control[freeIndex shr 3]
				val freeShift = (freeIndex and 7) shl 3
				// Only a claimed 128 slot reduces growthLeft; reclaiming a 254 tombstone leaves it
				// unchanged.
				growthLeft = previousGrowth - (if (((shiftedControl shr freeShift) and 255L) == 128L) 1 else 0)
				val currentCapacity = capacity
				// Stores f7 in the claimed slot's byte; the element itself is stored by the caller
				// at the returned index.
				val eweweweiruifjw = (shiftedControl and (255L shl freeShift).inv()) or (f7.toLong() shl freeShift)
				control[freeIndex shr 3] = eweweweiruifjw
				control[(((freeIndex - 7) and currentCapacity) + (currentCapacity and 7)) shr 3] = eweweweiruifjw
				return freeIndex
			}
			// The probe step grows by 8 each round: starting at 3 with capacity 31, it visits 3,
			// 11, 27 and then 19.
			step += 8
			idx = (idx + step) and cap
		}
	}


	/**
	 * Returns the first slot in probe order tagged 128 or 254, skipping full slots and the 255
	 * byte; the loop has no other exit.
	 */
	fun findEmptySlot(hash: Int): Int {
		val cap = capacity
		var idx = hash and cap
		var step = 0
		while (true) {
			val index2bit = idx ushr 3
			val l = (control[index2bit] ushr ((idx and 7) shl 3)) or
				((control[index2bit + 1] shl (64 - ((idx and 7) shl 3))) and (-((idx and 7) shl 3).toLong() shr 63))
			val matched = l and ((l.inv() shl 7)) and -9187201950435737472L
			if (matched != 0L) {
				val offset = matched.countTrailingZeroBits() shr 3
				return (idx + offset) and cap
			}
			step += 8
			idx = (idx + step) and cap
		}
	}

	/**
	 * A positive request becomes normalizeCapacity of it, never below 7. size is not reset, so
	 * growthLeft already accounts for elements about to be reinserted.
	 */
	fun allocate(requestedCapacity: Int) {
		capacity = if (requestedCapacity > 0) {
			maxOf(7, normalizeCapacity(requestedCapacity))
		} else 0
		control = if (capacity == 0) {
			EMPTY_CONTROL
		} else {
			// Allocates at least capacity plus eight bytes, rounded up to whole words; capacity 7
			// gives two words.
			LongArray(((capacity + 15) and 7.inv()) shr 3) { -9187201950435737472L }
		}
		val index = capacity shr 3
		val mask = 255L shl ((capacity and 7) shl 3)
		control[index] = (control[index] and mask.inv()) or mask
		growthLeft = capacityToGrowth(capacity) - size
		slots = if (capacity == 0) {
			EMPTY_SLOTS
		} else {
			arrayOfNulls(capacity)
		}
	}

	/**
	 * Same probe as remove, without reporting presence; pos is re-masked each pass, so idx itself
	 * may exceed capacity.
	 */
	fun discard(o: Any?) {
		val bro = run {
			val b1 = (o?.hashCode() ?: 0) * -862048943
			b1 xor (b1 shl 16)
		}
		val bro2 = bro and 0b111_1111
		val cap = capacity
		var idx = (bro ushr 7)
		var step = 0;
		while (true) {
			val pos = (idx ushr 0) and cap;
			val index2bit = pos ushr 3
			val l = (control[index2bit] ushr ((pos and 7) shl 3)) or
				((control[index2bit + 1] shl (64 - ((pos and 7) shl 3))) and (-((pos and 7) shl 3).toLong() shr 63))
			val broadCasted = bro2.toLong() * 72340172838076673L
			val xored = l xor broadCasted
			var l1 = (xored.inv() and ((xored - 72340172838076673L))) and -9187201950435737472L
			loop@ while (true) {
				if (l1 != 0L) {
					val offset = l1.countTrailingZeroBits() shr 3
					val currentIndex = (pos + offset) and cap
					if (slots[currentIndex] != o) {
						l1 = l1 and (l1 - 1)
						continue@loop
					}
					eraseAt(currentIndex)
					return
				}
				val eqMod = (l.inv() shl 6) and l and -9187201950435737472L
				if (eqMod != 0L) {
					return
				}
				break@loop
			}
			step += 8
			idx = pos + step;
		}
	}

	fun addAll(dv: SwissObjectSet) {
		val objects = (dv.slots)
		val control = (dv.control)
		val te = (control.size) - 2
		if (te < 0) return
		var index = 0
		while (true) {
			val l = control[index]
			// Words whose eight bytes are all free tags are skipped without reading slots.
			val l1 = (l.inv() shl 7) and l and -9187201950435737472L
			if (l1 != -9187201950435737472L) {
				// j is 8 for words before te and 7 for word te; with capacity 7, te is 0 and one
				// word covers slots 0 to 6.
				val j = 8 - ((index - te).inv() ushr 31)
				var k = 0
				var l2 = l
				while (k < j) {
					// A tag below 128 marks a full slot; l2 shifts a byte per step so its low byte
					// is slot k's tag.
					if ((255.toLong() and l2) < 0x80L) {
						insertUnchecked(objects[((index shl 3) + k)])
					}
					l2= l2 shr 8
					k += 1
				}
				if (j != 8) return
			}
			if (index == te) return
			index += 1
		}
	}

	fun insertUnchecked(o: Any?) {
		val idx = findOrInsert(o)
		slots[idx] = o
	}

	/**
	 * Returns true after erasing an equal element, or false once a group containing a 128 tag ends
	 * the probe.
	 */
	fun remove(o: Any?): Boolean {
		val bro = run {
			val b1 = (o?.hashCode() ?: 0) * -862048943
			b1 xor (b1 shl 16)
		}
		val bro2 = bro and 0b111_1111
		val cap = capacity
		var idx = (bro ushr 7) and cap
		var step = 0;
		while (true) {
			val index2bit = idx ushr 3
			val l = (control[index2bit] ushr ((idx and 7) shl 3)) or
				((control[index2bit + 1] shl (64 - ((idx and 7) shl 3))) and (-((idx and 7) shl 3).toLong() shr 63))
			val broadCasted = bro2.toLong() * 72340172838076673L
			val xored = l xor broadCasted
			var l1 = (xored.inv() and ((xored - 72340172838076673L))) and -9187201950435737472L
			loop@ do {
				// mo is -1 for not found; continue retries the next candidate, and break moves to
				// the next group.
				val mo = if ((l1 == 0L)) {
					val eqMod = (l.inv() shl 6) and l and -9187201950435737472L
					if (eqMod == 0L) {
						break@loop
					}
					-1
				} else {
					val offset = l1.countTrailingZeroBits() shr 3
					val currentIndex = (idx + offset) and cap
					if (slots[currentIndex] != o) {
						l1 = l1 and (l1 - 1)
						continue@loop
					}
					currentIndex
				}
				val vewv = mo >= 0

				if (vewv) {
					eraseAt(mo)
				}
				return vewv
			} while (true)

			step += 8
			idx = (idx + step) and cap;
		}
	}

	/**
	 * The 254 tombstone keeps later probes walking past slot i; both word indexes used by
	 * findOrInsert are updated and the reference is dropped.
	 */
	fun eraseAt(i: Int) {
		size--
		val v = (control[i shr 3] and (255L shl ((i and 7) shl 3)).inv()) or (254L shl ((i and 7) shl 3))
		control[((((i - 7) and (capacity)) + (capacity and 7)) shr 3)] = v
		control[i shr 3] = v
		slots[i] = null
	}
}
