/*
 * Segment of a linked structure whose removal is driven by one atomic int. Pointers are added with
 * tryIncPointers and dropped with decPointers, and cleaned slots are counted by onSlotCleaned. The
 * segment counts as removed when the packed value equals getSlotCount(), meaning no pointers and
 * every slot cleaned, and it also has a next segment. The field is reached both through an
 * AtomicIntegerFieldUpdater and through Unsafe at its raw offset.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import kotlin.coroutines.CoroutineContext;

import sun.misc.Unsafe;

/**
 * Linked list segment whose state packs a pointer count (upper bits, shifted by 16)
 * and a cleaned slot count (lower bits) into a single int.
 */
public abstract class PointerSegment extends SegmentNextField implements SegmentMarker {
    public static final AtomicIntegerFieldUpdater CLEANED_AND_POINTERS = AtomicIntegerFieldUpdater.newUpdater(PointerSegment.class,
            "cleanedAndPointers$volatile");
    public static final long CLEANED_AND_POINTERS_OFFSET;
    public final long id;
    private volatile int cleanedAndPointers$volatile;

    static {
        try {
            CLEANED_AND_POINTERS_OFFSET = UnsafeAccess.UNSAFE.objectFieldOffset(PointerSegment.class.getDeclaredField("cleanedAndPointers$volatile"));
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public PointerSegment(long id, PointerSegment prev, int pointers) {
        super(prev);
        this.id = id;
        // Starts with zero cleaned slots; for example, 2 pointers gives 2 << 16 = 131072.
        cleanedAndPointers$volatile = pointers << 16;
    }

    @Override
    public final boolean isRemoved() {
        // Equality with the slot count needs the pointer half to be zero, and a segment without a
        // next segment is never reported as removed.
        return UnsafeAccess.UNSAFE.getIntVolatile(this, CLEANED_AND_POINTERS_OFFSET) == getSlotCount() && getNext() != null;
    }

    public final boolean decPointers() {
        // Subtracts one pointer (65536 = 1 << 16) and reports whether that made the segment
        // removable. For example, with a slot count of 16, all 16 slots cleaned and one pointer,
        // the value goes from 65552 to 16, which returns true if a next segment exists.
        return CLEANED_AND_POINTERS.addAndGet(this, -65536) == getSlotCount() && getNext() != null;
    }

    public abstract int getSlotCount();

    public abstract void onCancellation(int index, CoroutineContext context);

    /**
     * Counts a cleaned slot and removes the segment once every slot is cleaned.
     */
    public final void onSlotCleaned() {
        // Unlike isRemoved, this test does not check getNext before calling remove.
        if (CLEANED_AND_POINTERS.incrementAndGet(this) == getSlotCount()) {
            remove();
        }
    }

    public final boolean tryIncPointers() {
        Unsafe unsafe;
        long offset;
        int current;
        do {
            unsafe = UnsafeAccess.UNSAFE;
            offset = PointerSegment.CLEANED_AND_POINTERS_OFFSET;
            current = unsafe.getIntVolatile(this, offset);
            // Refuses to add a pointer to a segment that is already removed. Otherwise the CAS is
            // retried until +65536 lands on an unchanged value.
            if (current == getSlotCount() && getNext() != null) {
                return false;
            }
        } while (!unsafe.compareAndSwapInt(this, offset, current, current + 65536));
        return true;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
