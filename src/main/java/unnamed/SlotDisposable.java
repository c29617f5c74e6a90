/*
 * Cancels one registration stored in a RingBuffer slot. Under the buffer's lock, it returns early
 * if the slot's index is already behind the buffer head or if the slot now holds something else.
 * Otherwise it writes DiagnosticsUtils.noValue into the slot and tells the buffer a slot was
 * cleared.
 */
package unnamed;

import kotlin.Unit;

public final class SlotDisposable implements Disposer {
    public final RingBuffer buffer;
    public final long index;
    public final Object value;
    public final CancelHandler cancelHandler;

    public SlotDisposable(RingBuffer ringBuffer, long index, Object value, CancelHandler cancelHandler) {
        this.buffer = ringBuffer;
        this.index = index;
        this.value = value;
        this.cancelHandler = cancelHandler;
    }

    @Override
    public final void dispose() {
        RingBuffer buffer = this.buffer;
        synchronized (buffer) {
            if (this.index < buffer.getHead()) {
                return;
            }
            Object[] slots = buffer.slots;
            long slotIndex = this.index;
            // Clear the slot only while it still holds this registration
            if (slots[(int) slotIndex & slots.length - 1] != this) {
                return;
            }
            // After this write the slot no longer holds this object, so a second dispose returns
            // at the check above.
            DiagnosticsUtils.setArrayElement(slots, slotIndex, DiagnosticsUtils.noValue);
            buffer.onSlotCleared();
            Unit unit = Unit.INSTANCE;
        }
    }
}
