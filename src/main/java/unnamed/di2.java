/*
 * Single-method interface whose getNavigationEventDispatcher returns a ci2 instance.
 */
package unnamed;

public interface di2 {
    ci2 getNavigationEventDispatcher();
}
