/*
 * Wraps a CacheWindowLogic and a CacheWindowScope as a two-argument function whose byte kind picks
 * one of two branches. Both branches end in UnsupportedOperationException, so every invocation
 * throws once its arguments are unboxed.
 */
package unnamed;

import androidx.compose.foundation.lazy.layout.CacheWindowLogic;
import androidx.compose.foundation.lazy.layout.CacheWindowScope;

import kotlin.jvm.functions.Function2;

public final class CacheWindowFunction implements Function2 {
    public final byte kind;
    public final CacheWindowLogic logic;
    public final CacheWindowScope scope;

    public CacheWindowFunction(CacheWindowLogic logic, CacheWindowScope scope, byte kind) {
        this.kind = kind;
        this.logic = logic;
        this.scope = scope;
    }

    @Override
    public final Object invoke(Object firstArg, Object secondArg) {
        byte kind = this.kind;
        CacheWindowScope scope = this.scope;
        CacheWindowLogic logic = this.logic;
        // Both arguments must be non-null Integer values; anything else fails here with
        // ClassCastException or NullPointerException before kind is looked at.
        int firstValue = ((Integer) firstArg).intValue();
        int secondValue = ((Integer) secondArg).intValue();
        // kind selects which of the two logic callbacks this function forwards to
        switch (kind) {
            // Only kind 0 reaches this case; every other byte, such as 1 or -1, falls to default.
            case 0:
                throw new UnsupportedOperationException("library-internal: CacheWindowLogic.b");
            default:
                throw new UnsupportedOperationException("library-internal: CacheWindowLogic.a");
        }
    }
}
