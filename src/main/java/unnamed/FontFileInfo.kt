package unnamed

typealias FontFileInfo = androidx.core.provider.FontsContractCompat.FontInfo
