/*
 * The kind alone picks the view model: 0 builds q with true, and any other value builds a new
 * DefaultViewModel; the requested class is ignored.
 */
package unnamed;

public final class ViewModelFactory2 implements ViewModelFactory {
    public final byte kind;

    public ViewModelFactory2(byte kind) {
        this.kind = kind;
    }

    @Override
    public final androidx.lifecycle.ViewModel create(Class cls) {
        int i = this.kind;
        if (i != 0) {
            return new DefaultViewModel();
        }
        return new androidx.fragment.app.q(true);
    }
}
