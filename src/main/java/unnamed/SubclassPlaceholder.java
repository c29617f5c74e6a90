/*
 * Final subclass of SubclassBase that declares no members of its own.
 */
package unnamed;

public final class SubclassPlaceholder extends SubclassBase {
}
