/*
 * Holds one composable lambda, created once when the class loads, whose body is a
 * ComposeLambdaDispatcher with selector 27.
 */
package unnamed;

import androidx.compose.runtime.internal.ComposableLambda;
import androidx.compose.runtime.internal.ComposableLambdaKt;

public abstract class ComposableLambdaHolder {
    public static final ComposableLambda contentLambda = ComposableLambdaKt.
            composableLambdaInstance(-787424365, false,
                    new ComposeLambdaDispatcher((byte) 27));
}
