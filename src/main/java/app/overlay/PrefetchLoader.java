/*
 * Finds a step's primary element on screen and reports the result to a step callback that is held
 * only weakly. bind stores the callback and picks a path. If the element's data carries a web
 * element description, loadRemote first asks ElementFinder for a match asynchronously, copies the
 * found description onto the step's data, and then searches the current activity. Otherwise
 * loadLocal searches the current activity at once. A flagged binding is passed to onEvent; a
 * missing or unflagged binding or an exception leads to onAttemptDone(false). Nothing is reported
 * once the callback has been collected.
 */
package app.overlay;

import app.model.Step;

import java.lang.ref.WeakReference;

public class PrefetchLoader implements PagerBinder
{
    /**
     * Weak so that a pending find does not keep the callback alive; each report checks get() for
     * null first.
     */
    public WeakReference listenerRef;

    @Override
    public int getTotal() {
        return 500;
    }

    @Override
    public int getIndex() {
        return 40;
    }

    @Override
    public void bind(Step step, SwtActionStep.StepCallback listener) {
       listenerRef = new WeakReference<>(listener);
       // If the step has no primary element, neither path runs and the callback never hears back.
       FlowItem flowItem = step.getPrimaryElement();

       if(flowItem != null){
           ContentData data = flowItem.getData();
           if(data!= null && data.hasWebElemDesc()){
               loadRemote(step);
           }
           else {
               loadLocal(step);
           }
       }
    }

    public final void loadRemote(Step step){
        FlowItem flowItem = step.getPrimaryElement();
        if(flowItem == null){
            return;
        }
        ElementFinder.getInstance().findElement(flowItem, true, new ElementFinder.FindCallback() {
            @Override
            public void onFound(WeakViewBinding binding) {
                // This result can arrive after bind has returned, and listenerRef is read only
                // then. A later bind on the same loader would therefore send this report to the
                // newer callback.
                try {
                    //if we have a valid binding let step execute
                    if (binding == null) {
                        if (listenerRef != null && listenerRef.get() != null) {
                            ((SwtActionStep.StepCallback) listenerRef.get()).onAttemptDone(false);
                        }

                        return;
                    }
                    // A binding that is not flagged counts as a miss, the same as no binding.
                    if (!binding.isFlagged()) {
                        if (listenerRef != null && listenerRef.get() != null) {
                            ((SwtActionStep.StepCallback) listenerRef.get()).onAttemptDone(false);
                        }
                        return;
                    }
                    //update the base step data
                    ContentData originalData = flowItem.getData();
                    Trigger el = step.getPrimaryElement();
                    ContentData foundData = binding.getBinding().getData();
                    // The step's own data object is changed in place, so the step keeps the found
                    // description.
                    if (originalData != null && foundData != null) {
                        originalData.setWebElemDesc(foundData.getWebElemDesc());
                    }
                    if (el != null) {
                        WeakReference activityRef = new WeakReference(AppInspector.getInstance().getCurrentActivity());
                        // The remote match only refreshes the description; the view that is shown
                        // and reported comes from this new search in the current activity.
                        binding = ViewFinder2.findAndShowElement(activityRef, el, true, true);
                        //notify if we have a callback present
                        if (listenerRef != null && listenerRef.get() != null) {
                            if (binding != null && binding.isFlagged()) {
                                ((SwtActionStep.StepCallback) listenerRef.get()).onEvent(binding);
                            } else {
                                ((SwtActionStep.StepCallback) listenerRef.get()).onAttemptDone(false);
                            }
                        }
                    }
                }
                catch (Exception e){
                    // Any exception while handling the find result is reported as a failed
                    // attempt.
                    if (listenerRef != null && listenerRef.get() != null) {
                        ((SwtActionStep.StepCallback) listenerRef.get()).onAttemptDone(false);
                    }
                }
            }
        });
    }

    public final void loadLocal(Step step){

        try {
            Trigger el = step.getPrimaryElement();
            // With no primary element, nothing is searched and nothing is reported.
            if (el != null) {
                WeakReference activityRef = new WeakReference(AppInspector.getInstance().getCurrentActivity());

                WeakViewBinding binding = ViewFinder2.findAndShowElement(activityRef, el, true, true);
                if (null != binding && binding.isFlagged()) {
                   if(null != listenerRef && null != listenerRef.get()) {
                       ((SwtActionStep.StepCallback) listenerRef.get()).onEvent(binding);
                   }
                } else {
                   if(null != listenerRef && null != listenerRef.get()) {
                       ((SwtActionStep.StepCallback) listenerRef.get()).onAttemptDone(false);
                   }
                }

            }
        } catch (Exception e) {
            // Any exception while finding the element counts as a failed attempt.
            Logger.i(e.toString());
            if(null != listenerRef && null != listenerRef.get()) {
                ((SwtActionStep.StepCallback) listenerRef.get()).onAttemptDone(false);
            }
        }
    }
}
