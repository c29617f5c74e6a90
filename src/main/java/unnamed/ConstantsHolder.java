package unnamed;

public abstract class ConstantsHolder {
    /**
     * One SharedValue is created at class load and shared by every reader of this field.
     */
    public static final SharedValue sharedInstance = new SharedValue();
}
