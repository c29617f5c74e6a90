/*
 * Builds four composable lambdas once, when the class loads, each wrapping a dispatcher with a
 * kind byte. Two wrap ComposableLambdaDispatcher and two wrap ComposeLambdaDispatcher, both with
 * kinds 25 and 26. The false argument creates them untracked.
 */
package unnamed;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

// Pre-computed composable lambda wrappers
public abstract class ComposeLambdaHolder {
    public static final ComposableLambda lambdaA = ComposableLambdaKt.composableLambdaInstance(1862221510, false, new ComposableLambdaDispatcher((byte) 25));
    public static final ComposableLambda lambdaB = ComposableLambdaKt.composableLambdaInstance(-345169848, false, new ComposableLambdaDispatcher((byte) 26));
    public static final ComposableLambda lambdaC = ComposableLambdaKt.composableLambdaInstance(-1440702323, false, new ComposeLambdaDispatcher((byte) 25));
    public static final ComposableLambda lambdaD = ComposableLambdaKt.composableLambdaInstance(-396914354, false, new ComposeLambdaDispatcher((byte) 26));
}
