/*
 * ViewModel owning one insertion-ordered map, kept as long as the ViewModel is retained.
 */
package unnamed;

import java.util.LinkedHashMap;

public final class LinkedMapHolder extends androidx.lifecycle.ViewModel {
    public final LinkedHashMap map = new LinkedHashMap();
}
