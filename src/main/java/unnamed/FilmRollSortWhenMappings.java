/*
 * Maps each FilmRollSortOption ordinal to a switch case number, 1 to 4 in declared order; any
 * other option maps to 0.
 */
package unnamed;

import com.selrotec.data.repository.FilmRollSortOption;

public abstract class FilmRollSortWhenMappings {
    public static final int[] $EnumSwitchMapping$0;

    static {
        // Sized from `values()` so every ordinal is a valid index. Each assignment is guarded
        // separately, so one missing constant leaves the other mappings in place.
        int[] mapping = new int[FilmRollSortOption.values().length];
        try {
            mapping[FilmRollSortOption.BY_CREATED_AT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[FilmRollSortOption.BY_SHOT_AT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[FilmRollSortOption.BY_FILM_TYPE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[FilmRollSortOption.BY_LOCATION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = mapping;
    }
}
