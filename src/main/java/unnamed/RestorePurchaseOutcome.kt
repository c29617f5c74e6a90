/*
 * Makes RestorePurchaseOutcome another name for RestoreResult, interchangeable in any signature.
 */
package unnamed

typealias RestorePurchaseOutcome = RestoreResult
