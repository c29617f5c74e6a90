/*
 * Adapts a composable call to Kotlin's two-argument function shape, taking a Composer and a boxed
 * changed-flags Integer, with a kind tag choosing which composable runs. A long, an object slot
 * whose type depends on the kind, and dirty flags are captured at construction and replayed on
 * each invoke.
 */
package unnamed;

import androidx.compose.material3.internal.FloatProducer;
import androidx.compose.material3.internal.TextFieldImplKt;
import androidx.compose.material3.pulltorefresh.PullToRefreshKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ComposeContentAdapter implements Function2 {
   public final byte kind;
   public final long content;
   public final Object overflow;
   public final int dirty;

   public ComposeContentAdapter(long content, Object overflow, int dirty, byte kind) {
      this.kind = kind;
      this.content = content;
      this.overflow = overflow;
      this.dirty = dirty;
   }

   /**
    * Kind is fixed to 1 here, so for this overload the object slot always holds the FloatProducer
    * that branch casts to.
    */
   public ComposeContentAdapter(FloatProducer overflow, long content, int dirty) {
      this.kind = 1;
      this.overflow = overflow;
      this.content = content;
      this.dirty = dirty;
   }

   public final Object invoke(Object composerArg, Object changedArg) {
      switch (this.kind) {
         case 0: {
            // Kind 0 expects a List in the object slot; any other type fails this cast with
            // ClassCastException.
            List items = (List) this.overflow;
            Composer composer = (Composer) composerArg;
            ((Integer) changedArg).intValue();
            // Bit 0 is ORed into the captured dirty flags and passed through updateChangedFlags
            // before the composable is called again with the same long and list.
            int flags = RecomposeScopeImplKt.updateChangedFlags(this.dirty | 1);
            IntroHeroComponents.introHeroParameterStrip(this.content, items, composer, flags);
            return Unit.INSTANCE;
         }
         case 1: {
            FloatProducer producer = (FloatProducer) this.overflow;
            Composer composer = (Composer) composerArg;
            int changed = (Integer) changedArg;
            throw new UnsupportedOperationException("library-internal: PullToRefreshKt.d");
         }
         default: {
            Function2 body = (Function2) this.overflow;
            Composer composer = (Composer) composerArg;
            int changed = (Integer) changedArg;
            throw new UnsupportedOperationException("library-internal: TextFieldImplKt.d");
         }
      }
   }
}
