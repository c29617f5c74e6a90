/*
 * Shares one OpenIdHelper instance, created when this class is initialized.
 */
package unnamed;

public abstract class ValueHolder {
    public static final OpenIdHelper instance = new OpenIdHelper();
}
