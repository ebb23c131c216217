/*
 * Abstract base for ordered items that resolve a Condition from a list, with an optional mode that
 * decides which web setting they apply to.
 */
package app.overlay;

import java.util.List;

public abstract class Step {
    public int order;
    public boolean modeSet;
    public int mode;
    public boolean isReady() { return false; }
    public abstract Condition resolve(List items);

    /**
     * This constructor leaves modeSet false, so appliesTo is false for either web setting.
     */
    public Step(int order){
        this.order = order;
    }

    public Step(int order, int mode){
        this(order);
        this.modeSet = true;
        this.mode = mode;
    }

    public int getOrder(){
        return order;
    }

    public boolean appliesTo(boolean webEnabled){
        return modeSet && isWebModeMatching(webEnabled);
    }

    // mode 2 matches always, 0 only without web, 1 only with web
    public final boolean isWebModeMatching(boolean webEnabled){
        return (mode == 2 || (mode == 0 && !webEnabled) || (mode == 1 && webEnabled));
    }

    /**
     * Any negative order, for example -1, marks the step as unbounded.
     */
    public boolean isUnbounded(){
        return order<0;
    }

    public boolean isSticky(){
        return false;
    }
}
