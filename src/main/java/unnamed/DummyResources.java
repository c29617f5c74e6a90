package unnamed;

/**
 * Abstract Resources base whose constructor hands null to the platform Resources constructor.
 */
public abstract class DummyResources extends android.content.res.Resources {
    protected DummyResources() {
        super(null);
    }
}
