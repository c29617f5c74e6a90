/*
 * Holds one object, given at construction, in a final public field.
 */
package unnamed;

public final class ConfigHolder {
    public final Object settings;

    public ConfigHolder(Object serviceComponentBuilderImpl) {
        this.settings = serviceComponentBuilderImpl;
    }
}
