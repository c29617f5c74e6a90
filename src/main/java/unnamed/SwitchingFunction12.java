/*
 * Function1 whose byte selector picks its behaviour. The default branch reports upload progress:
 * it scales the incoming float by 0.95 and sets it as the photo's progress, and also as overall
 * progress when the flag is set. Case 0 adds a BackStackObserver to the entry's host lifecycle and
 * returns a result holding the entry and the observer. Cases 1 to 3 throw
 * UnsupportedOperationException.
 */
package unnamed;

import androidx.compose.foundation.pager.PagerKt;
import androidx.compose.foundation.pager.PagerState;
import androidx.compose.material3.SearchBarDefaults;
import androidx.compose.material3.SearchBarState;
import androidx.compose.material3.SegmentedButtonKt;
import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.runtime.State;
import androidx.compose.ui.focus.FocusState;
import androidx.compose.ui.layout.Placeable;
import androidx.compose.ui.semantics.SemanticsPropertyReceiver;

import com.selrotec.data.local.entity.PhotoUploadTask;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SwitchingFunction12 implements Function1
{
    public final byte kind;
    public final Object arg1;
    public final boolean flag;
    public final Object arg2;

    /**
     * The two constructors differ only in the order of arg1 and flag and fill the same fields.
     */
    public SwitchingFunction12(final boolean flag, final Object arg1, final Object arg2, final byte kind) {
        this.kind = kind;
        this.flag = flag;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    public SwitchingFunction12(final Object arg1, final boolean flag, final Object arg2, final byte kind) {
        this.kind = kind;
        this.arg1 = arg1;
        this.flag = flag;
        this.arg2 = arg2;
    }

    @Override
    public final Object invoke(final Object o) {
        switch (this.kind) {
            default: {
                final boolean flag = this.flag;
                final SyncEngine syncEngine = (SyncEngine)this.arg1;
                final PhotoUploadTask photoUploadTask = (PhotoUploadTask)this.arg2;
                // A null or non-Float argument throws on unboxing before any progress is set.
                final float floatValue = (float)o;
                // An input of 1.0 reports 0.95 and 0.5 reports 0.475, so for inputs up to 1 this
                // branch never reports the full amount.
                final float n = floatValue * 0.95f;
                if (flag) {
                    syncEngine.setOverallProgress(n, false);
                }
                syncEngine.setPhotoProgress(photoUploadTask.getPhotoId(), n);
                return Unit.INSTANCE;
            }
            case 3: {
                throw new UnsupportedOperationException("library-internal: SegmentedButtonKt.e");
            }
            case 2: {
                throw new UnsupportedOperationException("library-internal: SearchBarDefaults.o");
            }
            case 1: {
                throw new UnsupportedOperationException("library-internal: PagerKt.h");
            }
            case 0: {
                final boolean flag2 = this.flag;
                final BackStackEntryRef entry = (BackStackEntryRef)this.arg1;
                final List<Object> list = (List<Object>)this.arg2;
                final DisposableEffectScope disposableEffectScope = (DisposableEffectScope)o;
                // The observer is added to the lifecycle before the result is built, and the
                // result gets the same entry and observer.
                final BackStackObserver observer = new BackStackObserver(flag2, list, entry);
                entry.host.lifecycle.addObserver(observer);
                return new DisposableEffectResult2(entry, observer, (byte)1);
            }
        }
    }
}
