package unnamed

import com.selrotec.data.model.ScannerModelInfo

/**
 * A ScannerListItem entry that pairs one scanner model's info with a shopPreferred flag, with
 * equality based on both.
 */
data class ModelRow(
    val info: ScannerModelInfo,
    val shopPreferred: Boolean,
) : ScannerListItem()
