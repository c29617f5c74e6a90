/*
 * Pools byte segments in per-thread-stripe slots, each holding a linked stack of free segments:
 * obtain pops one and recycle pushes one back. Taking a slot swaps EMPTY_BUFFER in as a busy
 * marker, so a slot another thread holds is skipped: obtain then allocates a new segment and
 * recycle discards the returned one.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public abstract class BufferPool {
    public static final BufferSegment EMPTY_BUFFER = new BufferSegment(new byte[0], 0, 0, false, false);
    public static final AtomicReference[] slots;
    public static final int slotCount;

    public static final void recycle(BufferSegment segment) {
        if (!(segment.next == null && segment.prev == null)) {
            Logger2.require("Failed requirement.");
            return;
        }
        if (segment.shared) {
            return;
        }
        // The thread id masked by slotCount - 1 picks the slot, which works because slotCount is a
        // power of two.
        int index = (int) (Thread.currentThread().getId() & (slotCount - 1L));
        AtomicReference slot = slots[index];
        BufferSegment current = (BufferSegment) slot.getAndSet(EMPTY_BUFFER);
        if (current == EMPTY_BUFFER) {
            return;
        }
        int top = current != null ? current.size : 0;
        // The head's size holds the slot's pooled byte total, and each push adds 8192, so a slot
        // already at 65536 bytes (eight segments) takes no more.
        if (top >= 65536) {
            slot.set(current);
            return;
        }
        segment.next = current;
        segment.offset = 0;
        segment.size = top + 8192;
        slot.set(segment);
    }

    public static final BufferSegment obtain() {
        int index = (int) (Thread.currentThread().getId() & (slotCount - 1L));
        AtomicReference slot = slots[index];
        BufferSegment current = (BufferSegment) slot.getAndSet(EMPTY_BUFFER);
        if (current == EMPTY_BUFFER) {
            return new BufferSegment();
        }
        if (current != null) {
            slot.set(current.next);
            current.next = null;
            current.size = 0;
            return current;
        }
        slot.set(null);
        return new BufferSegment();
    }

    static {
        // Rounds 2 × processors − 1 down to a power of two: 4 processors give 7 and so 4 slots,
        // and one processor gives 1 slot.
        int count = Integer.highestOneBit((Runtime.getRuntime().availableProcessors() * 2) - 1);
        slotCount = count;
        slots = new AtomicReference[count];
        for (int i = 0; i < count; i++) {
            slots[i] = new AtomicReference();
        }
    }
}
