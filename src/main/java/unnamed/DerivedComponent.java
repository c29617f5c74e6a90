/*
 * Marker interface that adds no members to BaseComponent.
 */
package unnamed;

public interface DerivedComponent extends BaseComponent {}
