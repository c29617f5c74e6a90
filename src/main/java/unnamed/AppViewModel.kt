/*
 * A second name for the film roll view model.
 */
package unnamed

typealias AppViewModel = FilmRollViewModel
