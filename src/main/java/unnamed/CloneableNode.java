/*
 * Builder whose node is its inherited default instance and whose clone delegates to copyBuilder.
 */
package unnamed;

public final class CloneableNode extends AbstractMessageBuilder implements CopyableInterface {
   public CloneableNode(HolderValue value) {
      super(value);
   }

   @Override
   public HolderValue getNode() {
      return defaultInstance;
   }

   @Override
   public Object clone() {
      return copyBuilder();
   }
}
