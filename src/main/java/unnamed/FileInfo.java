/*
 * Plain mutable holder for a name, a long size and an int count.
 */
package unnamed;

public final class FileInfo {
    public String name;
    public long size;
    public int count;
}
