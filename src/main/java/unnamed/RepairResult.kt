/*
 * Makes RepairResult another name for LoadPhotoTextCoroutine's nested Outcome type.
 */
package unnamed

typealias RepairResult = LoadPhotoTextCoroutine.Outcome
