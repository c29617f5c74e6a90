package unnamed

/** File names the app made up itself rather than ones the user's files carried. */
object PhotoFileNames {
    private val uuidName = Regex("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}")

    /** A UUID or a bare MediaStore id, with or without an extension. */
    fun isGeneratedName(name: String): Boolean {
        val base = name.trim().substringBeforeLast('.')
        return base.isEmpty() || base.all { it.isDigit() } || uuidName.matches(base)
    }
}
