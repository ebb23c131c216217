/*
 * Maps an integer type code to a new PagerBinder implementation, with a fresh instance on every
 * call.
 */
package app.overlay;

public abstract class ElementFactory {

    public static PagerBinder create(int type) {
        PagerBinder element;
        switch (type) {
            // Codes 0 and 1 share PrefetchLoader, and so does any unknown code through the default
            // branch. Every branch assigns a new object, so create never returns null; a new code
            // needs its own case before the default.
            case 0:
            case 1:
                element = new PrefetchLoader();
                break;
            case 2:
                element = new ScrollActionStep();
                break;
            case 3:
                element = new SetUserAttributeStep();
                break;
            case 4:
                element = new StepWaitCondition();
                break;
            case 5:
                element = new SplitStepHandler();
                break;
            case 6:
                element = new DefaultStepPolicy();
                break;
            case 7:
                element = new ZeroDelayPolicy();
                break;
            case 8:
                element = new DefaultDelayPolicy();
                break;
            default:
                element = new PrefetchLoader();
                break;
        }
        return element;
    }
}
