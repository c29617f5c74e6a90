/*
 * Function0 that opens the detail screen for one MyOrderDto in a NativeMyOrdersActivity. Every
 * variant value, including any past 2, makes the same openOrderDetail call and returns Unit.
 */
package unnamed;

import com.selrotec.NativeMyOrdersActivity;
import com.selrotec.data.model.MyOrderDto;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class OrderActionLambda implements Function0 {
    public final byte variant;
    public final NativeMyOrdersActivity activity;
    /**
     * Order passed to openOrderDetail on every invoke.
     */
    public final MyOrderDto order;

    /**
     * The variant byte only chooses a switch branch. All the branches behave alike, so every value
     * gives the same result.
     */
    public OrderActionLambda(NativeMyOrdersActivity activity, MyOrderDto order, byte variant) {
        this.variant = variant;
        this.activity = activity;
        this.order = order;
    }

    @Override
    public final Object invoke() {
        byte variant = this.variant;
        MyOrderDto order = this.order;
        NativeMyOrdersActivity activity = this.activity;
        switch (variant) {
            case 0: {
                int stable = NativeMyOrdersActivity.$stable;
                activity.openOrderDetail(order);
                return Unit.INSTANCE;
            }
            case 1: {
                int stable = NativeMyOrdersActivity.$stable;
                activity.openOrderDetail(order);
                return Unit.INSTANCE;
            }
            case 2: {
                int stable = NativeMyOrdersActivity.$stable;
                activity.openOrderDetail(order);
                return Unit.INSTANCE;
            }
            default: {
                int stable = NativeMyOrdersActivity.$stable;
                activity.openOrderDetail(order);
                return Unit.INSTANCE;
            }
        }
    }
}
