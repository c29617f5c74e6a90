/*
 * Exposes a single method returning an untyped Set of keys.
 */
package unnamed;

import java.util.Set;

public interface KeySetProvider {
  Set getKeys();
}
