package unnamed;

/**
 * Final concrete subclass that adds no members; all of its behaviour comes from SelrotecUtils.
 */
public final class SelrotecUtilsImpl extends SelrotecUtils {
}
