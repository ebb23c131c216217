package app.overlay;

import app.model.PromotionSettings;
import app.model.PromotionType;
import app.model.Step;

import java.util.List;

/**
 * Values are read from the flow once, at construction. The field names differ from their sources:
 * priority is the current step index, maxViews the step count, delay the count of edited steps,
 * goalIds the step list and style the current step.
 */
public class PromotionSnapshot {
   public String name;
   public String apiKey;
   public PromotionType layout;
   public Step style;
   public List goalIds;
   public PromotionSettings.TriggerSource type;
   public int priority;
   public int delay;
   public int maxViews;
   public boolean mandatory;
   public boolean repeatable;
   public boolean dismissible;

   /**
    * performPagination is stored as repeatable, and canDismiss as dismissible.
    */
   public PromotionSnapshot(Flow flow, boolean isMandatory, boolean performPagination, boolean canDismiss) {
      this.name = flow.getName();
      this.type = flow.getSettings().getTriggerSource();
      this.apiKey = flow.getSettings().getKey();
      this.style = flow.getCurrentStep();
      this.priority = flow.getCurrentStepIndex();
      this.maxViews = flow.getStepCount();
      this.goalIds = flow.getSteps();
      this.delay = flow.countEditedSteps();
      this.mandatory = isMandatory;
      this.repeatable = performPagination;
      this.dismissible = canDismiss;
      this.layout = flow.getType();
   }

   public PromotionType getLayout() {
      return this.layout;
   }

   public Step getStyle() {
      return this.style;
   }

   public int getPriority() {
      return this.priority;
   }

   public String getName() {
      return this.name;
   }

   public int getDelay() {
      return this.delay;
   }

   public int getMaxViews() {
      return this.maxViews;
   }

   public List getGoalIds() {
      return this.goalIds;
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
