/*
 * Immutable result that pairs a process name and push/pull level with a scan process and scan
 * summary. equals and hashCode use all four fields, so two parses with identical text and level
 * act the same as map keys or set members.
 */
package unnamed

class ParsedReceiptProcess(
    val process: String,
    val pushPullLevel: Int,
    val scanProcess: String,
    val scanSpecSummary: String
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is ParsedReceiptProcess) {
            return false
        }
        if (process != other.process) {
            return false
        }
        if (pushPullLevel != other.pushPullLevel) {
            return false
        }
        if (scanProcess != other.scanProcess) {
            return false
        }
        return scanSpecSummary == other.scanSpecSummary
    }

    override fun hashCode(): Int =
        (((process.hashCode() * 31 + Integer.hashCode(pushPullLevel)) * 31) + scanProcess.hashCode()) * 31 + scanSpecSummary.hashCode()

    override fun toString(): String =
        "ParsedReceiptProcess(process=${process}, pushPullLevel=${pushPullLevel}, scanProcess=${scanProcess}, scanSpecSummary=${scanSpecSummary})"
}
