/*
 * Abstract subclass of ActivityHelper2 that only forwards its byte argument to the parent
 * constructor.
 */
package unnamed;

public abstract class BaseSupport extends ActivityHelper2 {
    public BaseSupport(byte b) {
        super(b);
    }
}
