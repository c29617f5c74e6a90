/*
 * Declares four shared constants of a TypedConstant subtype; all four pass the same byte 15, so
 * they differ only by identity.
 */
package unnamed;

public final class ContainerKinds extends TypedConstant {
   public static final ContainerKinds FIRST = new ContainerKinds((byte)15);
   public static final ContainerKinds SECOND = new ContainerKinds((byte)15);
   public static final ContainerKinds THIRD = new ContainerKinds((byte)15);
   public static final ContainerKinds FOURTH = new ContainerKinds((byte)15);

   public ContainerKinds(byte kind) {
      super(kind);
   }

}
