/*
 * Abstract ViewModel base that adds no members of its own.
 */
package unnamed;

public abstract class ComponentBase extends androidx.lifecycle.ViewModel {}
