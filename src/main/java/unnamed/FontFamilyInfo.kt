package unnamed

typealias FontFamilyInfo = androidx.core.content.res.FontResourcesParserCompat.FontFamilyFilesResourceEntry
