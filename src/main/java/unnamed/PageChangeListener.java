package unnamed;

// Callbacks are no-ops by default; subclasses override the ones they need.
public abstract class PageChangeListener {

    public void onPageScrollStateChanged(int state) {
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void onPageSelected(int position) {
    }
}
