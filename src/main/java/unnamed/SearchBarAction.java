/*
 * Holds a coroutine scope, a search bar state and an action code for invoke to dispatch on, with
 * codes 0, 1 and 2 and any other value each taking their own branch.
 */
package unnamed;

import androidx.compose.material3.SearchBarDefaults;
import androidx.compose.material3.SearchBarKt;
import androidx.compose.material3.SearchBarState;

import kotlin.jvm.functions.Function0;

/**
 * Implements Function0 to invoke one of the search bar state actions, chosen by the action byte.
 */
public final class SearchBarAction implements Function0 {
    public final kotlinx.coroutines.CoroutineScope scope;
    public final SearchBarState state;
    /**
     * Compared against 0, 1 and 2 in invoke, and negative values or values above 2 share the
     * default branch.
     */
    public final byte action;

    /**
     * Defaults the action code to 0, so this form always takes the first branch.
     */
    public SearchBarAction(kotlinx.coroutines.CoroutineScope scope, SearchBarState state) {
        action = 0;
        this.state = state;
        this.scope = scope;
    }

    public SearchBarAction(kotlinx.coroutines.CoroutineScope scope, SearchBarState state, byte action) {
        this.action = action;
        this.scope = scope;
        this.state = state;
    }

    @Override
    public Object invoke() {
        switch (action) {
            case 0:
                throw new UnsupportedOperationException("library-internal: SearchBarDefaults.a");
            case 1:
                throw new UnsupportedOperationException("library-internal: SearchBarKt.i");
            case 2:
                throw new UnsupportedOperationException("library-internal: SearchBarKt.r");
            default:
                throw new UnsupportedOperationException("library-internal: SearchBarKt.u");
        }
    }
}
