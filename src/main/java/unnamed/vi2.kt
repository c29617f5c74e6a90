/*
 * An abstract navigator whose state must be attached before it navigates. navigate turns each
 * entry through a mapping lambda and pushes the results onto the state. popBackStack finds a given
 * entry in the state's back stack and pops it.
 */
package unnamed

abstract class vi2 {
    @JvmField
    var state: jg2? = null
    var attached: Boolean = false

    open fun createDestination(): vg2 {
        return SimpleWrapper(this)
    }

    fun getState(): jg2? {
        val state = this.state
        return if (state != null) {
            state
        } else {
            // When no state is attached, this logs and returns null, and the callers below then
            // fail on their !! assertions.
            Logger2.logErrorMessage("You cannot access the Navigator's state until the Navigator is attached")
            return null
        }
    }

    open fun adjustDestination(destination: vg2?): vg2? {
        return destination
    }

    open fun navigate(entries: List<cg2?>, options: kh2?) {
        val entrySequence = entries.asSequence()
            .map(LambdaDispatcher4(this, options, 17.toByte()))
            .filterNotNull()
        val entryIterator = entrySequence.iterator()

        while (entryIterator.hasNext()) {
            val navBackStackEntry = entryIterator.next() as cg2
            getState()!!.push(navBackStackEntry)
        }
    }

    open fun popBackStack(entry: cg2, popUpTo: Boolean) {
        val currentList = getState()!!.backStack.flow.value
        if (!currentList.contains(entry)) {
            Log2.logWarning("popBackStack was called with ", entry, " which does not exist in back stack ", currentList)
        } else {
            // The iterator starts past the last element, so previous() walks from the top of the
            // stack downward.
            val mListIterator = currentList.listIterator(currentList.size)

            var hIterator: cg2? = null as cg2?
            while(isPopAllowed()) {
                hIterator = mListIterator.previous()
                if (hIterator == entry) {
                    break
                }
            }

            if (hIterator == null) {
                return
            } else {
                getState()!!.pop(hIterator, popUpTo)
            }
        }
    }

    open fun isPopAllowed(): Boolean {
        return true
    }
}
