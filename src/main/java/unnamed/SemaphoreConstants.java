/*
 * Shared semaphore constants. A spin limit and a segment size are read through
 * ActivityScopes.readIntProperty, and four OwnerKey markers are created once at class load.
 * createSegment wraps a permit count in an ApiProbe.
 */
package unnamed;

public abstract class SemaphoreConstants {
   public static final OwnerKey BROKEN;
   public static final int MAX_SPIN_CYCLES;
   public static final OwnerKey PERMIT;
   public static final OwnerKey TAKEN;

   public static final OwnerKey CANCELLED;
   public static final int SEGMENT_SIZE;
   static {
      // Both int settings come from named system properties passed to readIntProperty, with 100
      // here and 16 for SEGMENT_SIZE as the first argument.
      MAX_SPIN_CYCLES = ActivityScopes.readIntProperty(100, 12, "kotlinx.coroutines.semaphore.maxSpinCycles");
      PERMIT = new OwnerKey("PERMIT", (byte)11);
      TAKEN = new OwnerKey("TAKEN", (byte)11);
      BROKEN = new OwnerKey("BROKEN", (byte)11);
      CANCELLED = new OwnerKey("CANCELLED", (byte)11);
      SEGMENT_SIZE = ActivityScopes.readIntProperty(16, 12, "kotlinx.coroutines.semaphore.segmentSize");
   }

   public static ApiProbe createSegment(int permits) {
      return new ApiProbe(permits);
   }
}
