package unnamed

class ListSubmitLambda(
    private val kind: Byte,
    private val owner: FilmRollViewModel,
    private val items: List<FilmRollEntity>,
) {

    suspend operator fun invoke(): Any? {
        // Returns the syncer's result unchanged for the captured items.
        return owner.rollSyncer.syncRolls(items)
    }
}
