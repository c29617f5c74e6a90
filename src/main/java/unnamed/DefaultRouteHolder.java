/*
 * Concrete final subclass of DispatcherCallback that adds no members of its own.
 */
package unnamed;

public final class DefaultRouteHolder extends DispatcherCallback {}
