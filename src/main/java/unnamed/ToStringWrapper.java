/*
 * Wrapper whose only behavior is returning the wrapped holder's string form.
 */
package unnamed;

public final class ToStringWrapper {
   public final ValueHolder wrapped;

   public ToStringWrapper(ValueHolder wrapped) {
      this.wrapped = wrapped;
   }

   @Override
   public String toString() {
      return this.wrapped.toString();
   }
}
