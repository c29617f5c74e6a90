package com.selrotec.data.repository

/** Sort preference for the film roll list. */
enum class FilmRollSortOption(val prefValue: String) {
    /**
     * prefValue is separate from the constant name, so renaming a constant leaves it unchanged.
     */
    BY_CREATED_AT("byCreatedAt"),
    BY_SHOT_AT("byShotAt"),
    BY_FILM_TYPE("byFilmType"),
    BY_LOCATION("byLocation"),
}
