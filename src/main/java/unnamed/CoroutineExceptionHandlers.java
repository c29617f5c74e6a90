/*
 * Finds every CoroutineExceptionHandler registered as a Java service, loading through the handler
 * interface's own class loader, and keeps them in a list that is built once at class
 * initialization.
 */
package unnamed;

import java.util.Collection;
import java.util.ServiceLoader;

import kotlin.sequences.SequencesKt;

import kotlinx.coroutines.CoroutineExceptionHandler;

public abstract class CoroutineExceptionHandlers {
    public static final Collection coroutineExceptionHandlers = (Collection) SequencesKt.toList(SequencesKt.asSequence(ServiceLoader.load(CoroutineExceptionHandler.class, CoroutineExceptionHandler.class.getClassLoader()).iterator()));
}
