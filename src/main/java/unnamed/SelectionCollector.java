/*
 * A flow collector that, for each emitted id, removes the id from the activity's pending id set
 * and then refreshes the activity's UI. Both kind values behave the same way.
 */
package unnamed;

import com.selrotec.NativePhotoDetailActivity;

import kotlin.Unit;
import kotlin.collections.SetsKt;
import kotlin.coroutines.Continuation;

public final class SelectionCollector implements kotlinx.coroutines.flow.FlowCollector {
    public final byte kind;
    public final NativePhotoDetailActivity activity;

    public SelectionCollector(NativePhotoDetailActivity nativePhotoDetailActivity, byte b) {
        this.kind = b;
        this.activity = nativePhotoDetailActivity;
    }

    @Override
    public final Object emit(Object id, Continuation continuation) {
        switch (this.kind) {
            case 0:
                // Kotlin's minus builds a new set and leaves the old one unchanged, so the field
                // is reassigned: {a, b} minus a gives {b}, and an id not in the set gives an equal
                // set. A non-String id fails the cast.
                this.activity.pendingIds = SetsKt.minus(this.activity.pendingIds, (String) id);
                this.activity.updateUi();
                return Unit.INSTANCE;
            default:
                this.activity.pendingIds = SetsKt.minus(this.activity.pendingIds, (String) id);
                this.activity.updateUi();
                return Unit.INSTANCE;
        }
    }
}
