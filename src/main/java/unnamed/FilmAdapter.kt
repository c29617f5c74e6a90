/*
 * Gives FilmPickerView a second name, FilmAdapter; both name one type.
 */
package unnamed

typealias FilmAdapter = FilmPickerView
