/*
 * Creates six composable lambdas once, at class load, and keeps them as static singletons so
 * composition reuses the same instances instead of allocating new ones. Each wraps a content
 * lambda class chosen by a byte tag and is registered under its own fixed int key.
 */
package unnamed;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class ComposableSingletons {
    /**
     * The int is the key given to composableLambdaInstance and false is its tracked flag; changing
     * a key gives that lambda a new identity.
     */
    public static final ComposableLambda composableA = ComposableLambdaKt.composableLambdaInstance(1345905211, false,
            new ComposableContentLambdas((byte) 28));
    public static final ComposableLambda composableB = ComposableLambdaKt.composableLambdaInstance(-2074860837, false,
            new ComposableContentLambdas((byte) 29));
    public static final ComposableLambda composableC = ComposableLambdaKt.composableLambdaInstance(-1072010104, false,
            new SingletonContentLambdas((byte) 0));
    public static final ComposableLambda composableD = ComposableLambdaKt.composableLambdaInstance(-1037635051, false,
            new SingletonContentLambdas((byte) 1));
    public static final ComposableLambda composableE = ComposableLambdaKt.composableLambdaInstance(1896329676, false,
            new SingletonContentLambdas((byte) 2));
    public static final ComposableLambda composableF = ComposableLambdaKt.composableLambdaInstance(621312122, false,
            new SingletonContentLambdas((byte) 3));
}
