/*
 * Lets load state code use the export state type under this name.
 */
package unnamed

typealias LoadState = ExportState
