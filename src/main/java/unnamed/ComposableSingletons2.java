/*
 * Holds five Compose lambdas created once when the class initializes, each with a fixed integer
 * key and a dispatcher whose byte selects the body to run. Being static, they are shared by every
 * composition rather than rebuilt per call.
 */
package unnamed;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class ComposableSingletons2 {
    public static final ComposableLambda lambda1 = ComposableLambdaKt.composableLambdaInstance(-853923134, false, new ComposableLambdaDispatcher((byte) 8));
    public static final ComposableLambda lambda2 = ComposableLambdaKt.composableLambdaInstance(836487936, false, new ComposableLambdaDispatcher((byte) 9));
    public static final ComposableLambda lambda3 = ComposableLambdaKt.composableLambdaInstance(352649813, false, new ComposableLambdaDispatcher((byte) 10));
    public static final ComposableLambda lambda4 = ComposableLambdaKt.composableLambdaInstance(-159070555, false, new ComposableLambdaDispatcher((byte) 11));
    /**
     * This one uses ComposeLambdaDispatcher, so its variant 9 selects within that class, not
     * within ComposableLambdaDispatcher.
     */
    public static final ComposableLambda lambda5 = ComposableLambdaKt.composableLambdaInstance(2012002046, false, new ComposeLambdaDispatcher((byte) 9));
}
