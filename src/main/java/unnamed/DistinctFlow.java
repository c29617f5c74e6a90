/*
 * Flow that passes a source flow through a DistinctCollector built from the equivalence rule, the
 * enabled flag and the onChanged callback. Each collect call wraps the downstream collector anew,
 * so separate collections do not share wrapper state.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;

public final class DistinctFlow implements kotlinx.coroutines.flow.Flow {
    public final kotlinx.coroutines.flow.Flow source;
    public final EquivalenceRule equivalence;
    public final boolean enabled;
    public final Function1 onChanged;

    public DistinctFlow(kotlinx.coroutines.flow.Flow source, EquivalenceRule equivalence, boolean enabled, Function1 onChanged) {
        this.source = source;
        this.equivalence = equivalence;
        this.enabled = enabled;
        this.onChanged = onChanged;
    }

    @Override
    public final Object collect(FlowCollector2 collector, Continuation continuation) {
        boolean enabled = this.enabled;
        Function1 onChanged = this.onChanged;
        EquivalenceRule equivalence = this.equivalence;
        DistinctCollector wrapped = new DistinctCollector(collector, equivalence, enabled, onChanged);
        Object result = source.collect(wrapped, continuation);
        // A suspended source collection hands the COROUTINE_SUSPENDED marker straight up so the
        // coroutine machinery can resume it later; any other result completes the call with Unit.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }
}
