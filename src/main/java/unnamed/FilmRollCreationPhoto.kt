/*
 * Gives the data model's Photo class a second name within this package.
 */
package unnamed

typealias FilmRollCreationPhoto = com.selrotec.data.model.Photo
