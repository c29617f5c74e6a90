/*
 * Empty final implementation of the kotlinx coroutines MainDispatcherFactory interface, declaring
 * no members of its own.
 */
package unnamed;

import kotlinx.coroutines.internal.MainDispatcherFactory;

public final class AndroidMainDispatcherFactory implements MainDispatcherFactory {}
