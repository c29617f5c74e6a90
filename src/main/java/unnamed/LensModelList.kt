/*
 * Gives the lens DTO the name the lens picker API uses.
 */
package unnamed

typealias LensModelList = com.selrotec.data.model.LensModelDto
