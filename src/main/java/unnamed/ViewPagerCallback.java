/*
 * Page callback for a pager object whose behaviour depends on the variant byte. Variant 0 records
 * the selected page and reacts when the scroll state reaches 0; any other variant moves focus when
 * a page is selected and ignores scroll state changes.
 */
package unnamed;

public final class ViewPagerCallback extends PageCallbacks {
    public final byte variant;
    public final androidx.viewpager2.widget.b viewPager;

    public ViewPagerCallback(androidx.viewpager2.widget.b bVar, byte b) {
        this.variant = b;
        this.viewPager = bVar;
    }

    @Override
    public final void onPageSelected(int i) {
        switch (this.variant) {
            case 0:
                androidx.viewpager2.widget.b bVar = this.viewPager;
                // The index is stored and the follow-up call made only when the selected page
                // differs from the stored one, so selecting the same page again does nothing.
                if (bVar.d != i) {
                    bVar.d = i;
                    bVar.t.s();
                    return;
                }
                return;
            default:
                androidx.viewpager2.widget.b bVar2 = this.viewPager;
                // If focus is still inside after clearing, it is requested again through its j
                // field with direction 2.
                bVar2.clearFocus();
                if (bVar2.hasFocus()) {
                    bVar2.j.requestFocus(2);
                    return;
                }
                return;
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        androidx.viewpager2.widget.b bVar;
        switch (this.variant) {
            case 0:
                // Only state 0 triggers the call; other states are ignored.
                if (i == 0) {
                    bVar = this.viewPager;
                    bVar.c();
                    return;
                }
                return;
            default:
                return;
        }
    }
}
