package unnamed;

/**
 * Holds one builder, set in the constructor and never replaced.
 */
public final class ConfigHolder {
    public final ServiceComponentBuilderImpl settings;

    public ConfigHolder(ServiceComponentBuilderImpl serviceComponentBuilderImpl) {
        this.settings = serviceComponentBuilderImpl;
    }
}
