package unnamed;

import java.util.LinkedHashMap;

public final class LinkedMapHolder extends BaseViewModel {
    /**
     * Iteration follows insertion order, not key order.
     */
    public final LinkedHashMap map = new LinkedHashMap();
}
