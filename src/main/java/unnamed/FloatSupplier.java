/*
 * A Compose float producer selected by a kind byte. invoke returns no value, since kind 0 and
 * every other kind each throw UnsupportedOperationException with a message naming a library
 * member.
 */
package unnamed;

import androidx.compose.material3.DefaultTwoRowsTopAppBarOverride;
import androidx.compose.material3.NavigationDrawerKt;
import androidx.compose.material3.internal.FloatProducer;

public final class FloatSupplier implements FloatProducer {
    public final byte kind;

    public FloatSupplier(byte b) {
        this.kind = b;
    }

    @Override
    public final float invoke() {
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException("library-internal: DefaultTwoRowsTopAppBarOverride.e");
            default:
                throw new UnsupportedOperationException("library-internal: NavigationDrawerKt.i");
        }
    }
}
