package app.model;

/**
 * Mutable per-promotion settings holding a trigger source, step kind, key, flag, priority, count,
 * tag and extra string. Promotion writes the trigger source and key while parsing, and the is
 * methods classify the trigger source.
 */
public class PromotionSettings {

    public int priority = 0;
    public boolean flag = false;
    public int count = 0;
    /**
     * Until something sets it, the trigger name reports auto.
     */
    public TriggerSource triggerSource = TriggerSource.DEFAULT;
    public StepKind step = StepKind.DEFAULT;

    public String extra;
    public String key;
    public String tag = "";


    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setStep(StepKind step) {
        this.step = step;
    }

    public void setTriggerSource(TriggerSource triggerSource) {
        this.triggerSource = triggerSource;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public boolean isFlag() {
        return flag;
    }

    /**
     * When the flag is set, this overwrites step with SKIPPABLE before reading it, so step
     * RELEVANT with the flag on returns 2, and step stays SKIPPABLE even if the flag is later
     * cleared.
     */
    public int getAdjustedStepValue() {
        if (isFlag()) {
            this.step = StepKind.SKIPPABLE;
        }

        return step.getValue();
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getPriority() {
        return priority;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getCount() {
        return count;
    }

    public String getKey() {
        return key;
    }

    public TriggerSource getTriggerSource() {
        return triggerSource;
    }

    public String getTriggerName() {
        // Null appears only if set explicitly and reports auto, the same name as DEFAULT.
        if (triggerSource == null) return  "auto";
        return triggerSource.getValue();
    }

    public String getTag() {
        return tag;
    }

    public String getExtra() {
        return extra;
    }

    /** Started from another campaign it is connected to. */
    public boolean isConnected() {
        return this.triggerSource == TriggerSource.CONNECT_TO_CAMPAIGN;
    }

    public boolean isTriggerApi() {
        return this.triggerSource == TriggerSource.TRIGGER_API;
    }

    /**
     * True for these four sources; DEFAULT, TRIGGER_API and STATIC are not counted.
     */
    public boolean isPresetTrigger() {
        return this.triggerSource == TriggerSource.SAFE_START ||
                this.triggerSource == TriggerSource.LINKED_PROMOTION ||
                this.triggerSource == TriggerSource.CONNECT_TO_CAMPAIGN ||
                this.triggerSource == TriggerSource.LAUNCHER;
    }

    /**
     * Each value is the name getTriggerName returns.
     */
    public enum TriggerSource {
        DEFAULT ("auto"),
        LINKED_PROMOTION ("linked"),
        TRIGGER_API ("trigger_API"),
        LAUNCHER ("launcher"),
        STATIC ("static"),
        SAFE_START ("safe_start"),
        CONNECT_TO_CAMPAIGN("connected");

        public final String value;

        TriggerSource(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Each value is the number getAdjustedStepValue returns.
     */
    public enum StepKind {
        DEFAULT (0),
        GROUP_STEP (1),
        SKIPPABLE (2),
        RELEVANT (3),
        SELECTED_STEP (4),
        AUTOMATE_STEP (5);

        public final int value;

        StepKind(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

}
