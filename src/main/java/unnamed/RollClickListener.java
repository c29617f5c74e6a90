/*
 * Routes clicks on one film roll in the home list to the list view's callbacks, with the byte
 * given at construction choosing the action. Kinds 0, 1, 3 and 6, and kind 4 when no cover is
 * open, first store a one-shot scroll anchor for the roll's id on the list view, then pass the id
 * to the matching callback. Kind 4 closes a cover that is already open instead of opening the
 * roll.
 */
package unnamed;

import android.view.View;

import com.selrotec.data.local.entity.FilmRollEntity;

public final class RollClickListener implements View.OnClickListener {
    /**
     * Kinds 0 to 6 each have a case, and any other value falls through to the import action.
     */
    public final byte kind;
    public final HomeRollListView listView;
    public final FilmRollEntity roll;

    public RollClickListener(HomeRollListView homeRollListView, FilmRollEntity filmRollEntity, byte b) {
        this.kind = b;
        this.listView = homeRollListView;
        this.roll = filmRollEntity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        byte b = this.kind;
        final FilmRollEntity filmRollEntity = this.roll;
        final HomeRollListView homeRollListView = this.listView;
        switch (b) {
            case 0:
                final String anchor = filmRollEntity.getId();
                final ScrollMode mode = ScrollMode.OneShot;
                // The anchor and mode are stored before the callback runs, so the callback already
                // sees them.
                homeRollListView.pendingScroll = homeRollListView.scrollAnchorFor(anchor);
                homeRollListView.scrollMode = mode;
                homeRollListView.getOnOpenOrderDetail().invoke(filmRollEntity.getId());
                return;
            case 1:
                final String anchor2 = filmRollEntity.getId();
                final ScrollMode mode2 = ScrollMode.OneShot;
                homeRollListView.pendingScroll = homeRollListView.scrollAnchorFor(anchor2);
                homeRollListView.scrollMode = mode2;
                homeRollListView.getOnGoToLabs().invoke(filmRollEntity.getId());
                return;
            case 2:
                // Passes the id without storing a scroll anchor.
                homeRollListView.getOnFillSecret().invoke(filmRollEntity.getId());
                return;
            case 3:
                final String anchor3 = filmRollEntity.getId();
                final ScrollMode mode3 = ScrollMode.OneShot;
                homeRollListView.pendingScroll = homeRollListView.scrollAnchorFor(anchor3);
                homeRollListView.scrollMode = mode3;
                homeRollListView.getOnOpenOrderView().invoke(filmRollEntity.getId());
                return;
            case 4:
                FilmRollHomeAdapter filmRollHomeAdapter = homeRollListView.rollAdapter;
                // The adapter holds one current cover holder, and null means no cover is open.
                ItemHolderState itemHolderState = filmRollHomeAdapter.getCurrentCoverHolder();
                if (itemHolderState == null) {
                    final String anchor4 = filmRollEntity.getId();
                    final ScrollMode mode4 = ScrollMode.OneShot;
                    homeRollListView.pendingScroll = homeRollListView.scrollAnchorFor(anchor4);
                    homeRollListView.scrollMode = mode4;
                    homeRollListView.getOnRollClick().invoke(filmRollEntity.getId());
                } else {
                    // An open cover is closed first instead of opening the roll.
                    itemHolderState.setCoverOpen(false);
                    // Animates the cover to 0 and then clears the adapter's record, so the next
                    // click on a roll opens it.
                    itemHolderState.animateCover(0.0f, true);
                    filmRollHomeAdapter.setCurrentCoverHolder(null);
                }
                return;
            case 5:
                // Only this action passes the whole entity instead of its id.
                homeRollListView.getOnCoverClick().invoke(filmRollEntity);
                return;
            case 6:
                final String anchor6 = filmRollEntity.getId();
                final ScrollMode mode6 = ScrollMode.OneShot;
                homeRollListView.pendingScroll = homeRollListView.scrollAnchorFor(anchor6);
                homeRollListView.scrollMode = mode6;
                // Does the same as kind 1: stores the anchor, then calls the labs callback.
                homeRollListView.getOnGoToLabs().invoke(filmRollEntity.getId());
                return;
            default:
                // Covers kind 7 and every other value, and stores no anchor.
                homeRollListView.getOnImportClick().invoke(filmRollEntity.getId());
                return;
        }
    }
}
