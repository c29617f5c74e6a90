/*
 * Wraps a Class object by passing it unchanged to the TypeWrapper constructor.
 */
package unnamed;

public final class ClassWrapper extends TypeWrapper {

  public ClassWrapper(Class<?> declaringClass) {
    super(declaringClass);
  }

}
