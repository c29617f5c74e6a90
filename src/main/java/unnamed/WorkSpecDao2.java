/*
 * Contract for deleting work by id, checking for pending work and inserting WorkSpecs.
 */
package unnamed;

import androidx.work.impl.model.WorkSpec;

public interface WorkSpecDao2 {
    void delete(String id);

    boolean hasPending();

    void insert(WorkSpec... workSpecs);
}
