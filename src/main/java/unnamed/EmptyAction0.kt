package unnamed

/** A placeholder action that does nothing; [id] tells the placeholders apart. */
class EmptyAction0(val id: Byte) : () -> Unit {
    override fun invoke() {}
}
