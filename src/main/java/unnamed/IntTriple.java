/*
 * Groups three mutable int fields; the class has no behavior of its own.
 */
package unnamed;

public final class IntTriple {
    public int minResultMediumJpegSize, maxResultMediumJpegSize, maxResultWebpSize;
}
