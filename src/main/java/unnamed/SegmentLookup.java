/*
 * Searches a singly linked chain of PointerSegment objects, growing it on demand. The next links
 * are read and set through Unsafe volatile reads and compare-and-swap, so several threads can walk
 * and extend the chain at once.
 */
package unnamed;

import kotlin.jvm.functions.Function2;

public abstract class SegmentLookup {
    public static final OwnerKey closedMarker = new OwnerKey("CLOSED", (byte)11);

    // Walks from seg to the first live segment with segmentId >= id, appending new
    // segments made by factory; returns closedMarker once the list is closed.
    public static Object findSegment(PointerSegment seg, long id, Function2 factory) {
        while (true) {
            if (seg.segmentId >= id && !seg.isRemovable()) {
                return seg;
            }
            Object next = UnsafeHolder.unsafe.getObjectVolatile(seg, SegmentNextField.nextOffset);
            OwnerKey closed = SegmentLookup.closedMarker;
            // Once a segment's next holds the closed marker, the search stops even if the target
            // id was never reached.
            if (next == closed) {
                return closed;
            }
            PointerSegment nextSegment = (PointerSegment)(SegmentNextField)next;
            if (nextSegment != null) {
                seg = nextSegment;
                continue;
            }
            // Example: the tail has id 3 and the target is 5; the loop creates and links id 4,
            // then id 5, and returns id 5 if it is not removable.
            PointerSegment newSeg = (PointerSegment)factory.invoke(seg.segmentId + 1L, seg);
            do {
                if (UnsafeHolder.unsafe.compareAndSwapObject(seg, SegmentNextField.nextOffset, null, newSeg)) {
                    if (seg.isRemovable()) {
                        seg.remove();
                    }
                    seg = newSeg;
                    break;
                }
            } while (UnsafeHolder.unsafe.getObjectVolatile(seg, SegmentNextField.nextOffset) == null);
        }
    }
}
