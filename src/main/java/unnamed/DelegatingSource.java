/*
 * AndroidX ViewModel holding one Source, null-checked in the constructor and kept final.
 */
package unnamed;

public final class DelegatingSource extends androidx.lifecycle.ViewModel {
    public final Source source;

    public DelegatingSource(Source source) {
        source.getClass();
        this.source = source;
    }
}
