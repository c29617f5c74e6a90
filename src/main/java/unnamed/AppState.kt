/*
 * A shorter name for the film repository's app state type.
 */
package unnamed

typealias AppState = com.selrotec.data.repository.FilmRepository.AppState
