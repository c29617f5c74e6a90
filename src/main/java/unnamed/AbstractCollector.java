/*
 * Abstract base that declares nothing of its own, so subclasses get exactly what DummyResources
 * provides.
 */
package unnamed;

public abstract class AbstractCollector extends DummyResources {}
