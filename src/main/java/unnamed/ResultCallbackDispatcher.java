/*
 * Forwards a RequestResult to its target in a way chosen by the variant. Variant 0 passes it to a
 * component's onResult, while any other variant treats the target as a key and delivers the result
 * to each consumer waiting under that key in the shared pending-replies map.
 */
package unnamed;

import java.util.ArrayList;

public final class ResultCallbackDispatcher implements EventConsumer {
    public final byte variant;
    public final Object target;

    public ResultCallbackDispatcher(byte b, Object obj) {
        this.variant = b;
        this.target = obj;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.variant) {
            case 0: {
                RequestResult result = (RequestResult) obj;
                // A null result becomes RequestResult(-3), so onResult never receives null.
                RequestResult delivered = result == null ? new RequestResult(-3) : result;
                ((ActivityRetainedComponentBuilderImpl) this.target).onResult(delivered);
                return;
            }
            default: {
                RequestResult result = (RequestResult) obj;
                ArrayList list;
                int i;
                synchronized (PendingRequests.lock) {
                    ArrayMapAccess arrayMapAccess = PendingRequests.pendingReplies;
                    list = (ArrayList) arrayMapAccess.get((String) this.target);
                    if (list == null) {
                        return;
                    }
                    // The key's list is removed while the lock is held, so each waiting list is
                    // delivered at most once; a key with no list returns without doing anything.
                    arrayMapAccess.remove((String) this.target);
                    i = 0;
                }
                // Delivery runs outside the lock, in list order.
                for (; i < list.size(); i++) {
                    ((EventConsumer) list.get(i)).accept(result);
                }
                return;
            }
        }
    }
}
