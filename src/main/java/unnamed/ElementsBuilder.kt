package unnamed

/**
 * Collects the elements of a generated descriptor: parallel lists, one entry per element, in the
 * order the elements were added.
 */
class ElementsBuilder(val serialName: String) {
    var annotations: List<Annotation> = emptyList()
    val elementNames: MutableList<String> = ArrayList()
    val elementDescriptors: MutableList<TypeDescriptor> = ArrayList()
    val elementAnnotations: MutableList<List<Annotation>> = ArrayList()
    val elementOptional: MutableList<Boolean> = ArrayList()
    private val uniqueNames: HashSet<String> = HashSet()

    /** Adds one element; a name added twice throws. */
    fun addElement(
        elementName: String,
        descriptor: TypeDescriptor,
        annotations: List<Annotation> = emptyList(),
        isOptional: Boolean = false,
    ) {
        require(uniqueNames.add(elementName)) { "Element with name '$elementName' is already registered in $serialName" }
        elementNames.add(elementName)
        elementDescriptors.add(descriptor)
        elementAnnotations.add(annotations)
        elementOptional.add(isOptional)
    }
}
