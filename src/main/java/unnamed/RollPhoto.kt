/*
 * Makes RollPhoto another name for the data model's Photo class.
 */
package unnamed

typealias RollPhoto = com.selrotec.data.model.Photo
