/*
 * Abstract base that fixes the superclass constructor argument at zero.
 */
package unnamed;

public abstract class AbstractBase extends KindedAdapterBase {
   protected AbstractBase() {
      super(0);
   }
}
