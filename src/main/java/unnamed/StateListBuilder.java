/*
 * Collects pairs of state set and shape model in two parallel arrays that always grow together,
 * ten slots at a time. The first entry added, or any entry with an empty state set, becomes the
 * default. The one-argument constructor allocates the arrays and adds its model under the
 * wild-card state set. The no-argument constructor allocates nothing, so init must run before
 * addState.
 */
package unnamed;

import android.util.StateSet;

public final class StateListBuilder {
    /**
     * Count of used slots; index size is where the next pair is stored.
     */
    public int size;
    public int[][] stateSets;
    public ShapeModel[] states;
    public StateDrawableEntry hoveredState = null;
    public StateDrawableEntry focusedState = null;
    public StateDrawableEntry pressedState = null;
    public StateDrawableEntry disabledState = null;
    public ShapeModel defaultState = null;

    public StateListBuilder() {
    }

    public StateListBuilder(ShapeModel shapeModel) {
        init();
        addState(StateSet.WILD_CARD, shapeModel);
    }

    public final void addState(int[] stateSet, ShapeModel state) {
        int i = this.size;
        // A later entry with an empty state set replaces an earlier default, so the last such
        // entry wins.
        if (i == 0 || stateSet.length == 0) {
            this.defaultState = state;
        }
        int length = this.stateSets.length;
        // Grow both arrays by ten slots when full.
        if (i >= length) {
            // Example: with size 10 and capacity 10, both arrays become length 20 and keep entries
            // 0 to 9.
            int i2 = i + 10;
            int[][] newStateSets = new int[i2][];
            System.arraycopy(this.stateSets, 0, newStateSets, 0, i);
            this.stateSets = newStateSets;
            ShapeModel[] newStates = new ShapeModel[i2];
            System.arraycopy(this.states, 0, newStates, 0, this.size);
            this.states = newStates;
        }
        int[][] currentStateSets = this.stateSets;
        int i3 = this.size;
        currentStateSets[i3] = stateSet;
        this.states[i3] = state;
        this.size = i3 + 1;
    }

    public final void init() {
        // Supplies a fresh default model and empty arrays with capacity ten.
        this.defaultState = new ShapeModel();
        this.stateSets = new int[10][];
        this.states = new ShapeModel[10];
    }
}
