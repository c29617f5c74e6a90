/*
 * Another name for ExportState; both names denote one type.
 */
package unnamed

typealias ContactSheetStatus = ExportState
