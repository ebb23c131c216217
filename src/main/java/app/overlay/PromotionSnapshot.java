/*
 * Takes one snapshot of a flow: its name, trigger source, key, layout type, current step and step
 * counts. It also stores three flags passed in by the caller, and getters expose all of them. The
 * steps field holds whatever flow.getSteps() returned.
 */
package app.overlay;

import app.model.PromotionSettings;
import app.model.PromotionType;
import app.model.Step;

import java.util.List;

/**
 * Values are read from the flow once, at construction.
 */
public class PromotionSnapshot {
   public String name;
   public String apiKey;
   public PromotionType layout;
   public Step currentStep;
   public List steps;
   public PromotionSettings.TriggerSource type;
   public int currentStepIndex;
   /**
    * Holds the value of flow.countEditedSteps(), kept separate from the total in stepCount.
    */
   public int editedStepCount;
   public int stepCount;
   public boolean mandatory;
   public boolean repeatable;
   public boolean dismissible;

   /**
    * flow and its settings must be non-null, or construction throws. The performPagination
    * argument is stored as repeatable and read back through isRepeatable.
    */
   public PromotionSnapshot(Flow flow, boolean isMandatory, boolean performPagination, boolean canDismiss) {
      this.name = flow.getName();
      this.type = flow.getSettings().getTriggerSource();
      this.apiKey = flow.getSettings().getKey();
      this.currentStep = flow.getCurrentStep();
      this.currentStepIndex = flow.getCurrentStepIndex();
      this.stepCount = flow.getStepCount();
      this.steps = flow.getSteps();
      this.editedStepCount = flow.countEditedSteps();
      this.mandatory = isMandatory;
      this.repeatable = performPagination;
      // canDismiss is stored unchanged as dismissible and read back through isDismissible.
      this.dismissible = canDismiss;
      this.layout = flow.getType();
   }

   public PromotionType getLayout() {
      return this.layout;
   }

   public Step getCurrentStep() {
      return this.currentStep;
   }

   public int getCurrentStepIndex() {
      return this.currentStepIndex;
   }

   public String getName() {
      return this.name;
   }

   public int getEditedStepCount() {
      return this.editedStepCount;
   }

   public int getStepCount() {
      return this.stepCount;
   }

   public List getSteps() {
      return this.steps;
   }

   public PromotionSettings.TriggerSource getType() {
      return this.type;
   }

   public String getApiKey() {
      return this.apiKey;
   }

   public boolean isDismissible() {
      return this.dismissible;
   }

   public boolean isMandatory() {
      return this.mandatory;
   }

   public boolean isRepeatable() {
      return this.repeatable;
   }
}
