/*
 * No-argument function bound to a Recomposer, whose kind byte selects one of two branches in
 * invoke: kind 0 takes the first branch and every other value takes the second.
 */
package unnamed;

import androidx.compose.runtime.Recomposer;

import kotlin.jvm.functions.Function0;

public final class RecomposerLambda implements Function0 {
    public final byte kind;
    public final Recomposer recomposer;

    public RecomposerLambda(Recomposer recomposer, byte kind) {
        this.kind = kind;
        this.recomposer = recomposer;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        byte kind = this.kind;
        Recomposer recomposer = this.recomposer;
        switch (kind) {
            case 0:
                throw new UnsupportedOperationException("library-internal: Recomposer.f");
            default:
                throw new UnsupportedOperationException("library-internal: Recomposer.a");
        }
    }
}
