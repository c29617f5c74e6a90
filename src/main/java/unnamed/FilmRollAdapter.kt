/*
 * Makes FilmRollAdapter another name for the same HomeRollListView type.
 */
package unnamed

typealias FilmRollAdapter = HomeRollListView
