/*
 * Predicate over ApplicationExitInfo records whose test depends on the variant: 0 matches the
 * reason codes 3 and 9, and any other value matches process importance at or below 230.
 */
package unnamed;

import android.app.ApplicationExitInfo;

import kotlin.jvm.functions.Function1;

public final class ExitReasonFilter
        implements Function1 {
    public final byte variant;

    public ExitReasonFilter(byte b) {
        this.variant = b;
    }

    @Override
    public final Object invoke(Object object) {
        ApplicationExitInfo info = (ApplicationExitInfo) object;
        switch (this.variant) {
            case 0: {
                return info.getReason() == 3 || info.getReason() == 9;
            }
            default: {
                int importance;
                try {
                    importance = info.getImportance();
                } catch (Throwable e) {
                    // A failed lookup counts as the lowest importance.
                    importance = Integer.MAX_VALUE;
                }
                // Lower importance numbers rank higher, so importance 100 passes and 300 fails;
                // the Integer.MAX_VALUE fallback never passes.
                return importance <= 230;
            }
        }
    }
}
