/*
 * Fixed pairing of a BehaviorTarget with its BehaviorConfig; both come from the constructor and
 * are returned unchanged by the two getters.
 */
package unnamed;

public final class CoordinatorBehaviorImpl extends CoordinatorBehavior {
    public final BehaviorTarget target;
    public final BehaviorConfig config;

    public CoordinatorBehaviorImpl(BehaviorTarget target, BehaviorConfig config) {
        this.target = target;
        this.config = config;
    }

    @Override
    public final BehaviorConfig getConfig() {
        return config;
    }

    @Override
    public final TargetBase getTarget() {
        return target;
    }
}
