/*
 * Yields only the elements of a source iterator that pass a test, looking one element ahead and
 * caching it between hasNext and next. Mode 0 tests each element with an ElementFilter. Mode 1
 * walks an IntersectionView's first collection and keeps the elements its second collection
 * contains.
 */
package unnamed;

import java.util.Iterator;

public final class FilteringIterator extends NestedIteratorBase {
	public byte mode;
	public Object predicate;
	public Iterator source;
	public Object next;
	// 1: ready, 2: not ready, 3: done, 4: failed
	public int state = 2;

	public FilteringIterator(IntersectionView view) {
		this.mode = 1;
		this.predicate = view;
		this.source = view.first.iterator();
	}
	public FilteringIterator(Iterator source, ElementFilter predicate) {
		this.mode = 0;
		this.source = source;
		this.predicate = predicate;
	}

	public final boolean hasNext() {
		int current = state;
		if (current != 4) {
			switch(EnumSupport.ordinalOf(current)) {
				case 0:
					return true;
				case 2:
					return false;
				default:
               // State is 4 while the search runs. If the test throws, later calls reach the
               // illegal-state path instead of resuming a half-done search.
               this.state = 4;
					Iterator source = this.source;
					Object predicate = this.predicate;
					Object found = null;
					Object candidate;

					label36: {
                  switch (this.mode) {
                     case 0:
                        do {
                           if (!source.hasNext()) {
                              this.state = 3;
                              break label36;
                           }

                           candidate = source.next();
                        } while(!((ElementFilter)predicate).apply(candidate));

                        found = candidate;
                        break;
                     default:
                        do {
                           if (!source.hasNext()) {
                              this.state = 3;
                              break label36;
                           }

                           candidate = source.next();
                        } while(!((IntersectionView)predicate).second.contains(candidate));

                        found = candidate;
                  }
					}

					// Example: for [1, 2, 3] with an even-only filter, this caches 2 and the state
					// becomes 1. The next search exhausts the source and sets the state to 3.
					this.next = found;
					if (this.state == 3) {
						return false;
					}

					this.state = 1;
					return true;
			}
		}

		UnhandledKeyUtils.throwIllegalState();
		return false;
	}

	public final Object next() {
		if (!this.hasNext()) {
			UnhandledKeyUtils.throwNoSuchElement();
			return null;
		}

      // Going back to not ready makes the next hasNext search again, and clearing next drops the
      // iterator's reference to the returned element.
      this.state = 2;
		Object result = this.next;
		this.next = null;
		return result;
	}

	public FilteringIterator() {
	}
}
