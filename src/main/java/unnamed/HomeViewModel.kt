/*
 * Lets code refer to FilmRollViewModel under the name HomeViewModel.
 */
package unnamed

typealias HomeViewModel = FilmRollViewModel
