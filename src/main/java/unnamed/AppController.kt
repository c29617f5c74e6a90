/*
 * AppController is another name for FilmRollViewModel, the same type.
 */
package unnamed

typealias AppController = FilmRollViewModel
