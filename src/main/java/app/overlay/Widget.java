package app.overlay;

/**
 * Input for a survey question: bound to a question and a listener, it holds a value, an active
 * flag and an id.
 */
public interface Widget {
     String getType();

     void setWidget(SurveyQuestion question);

     void setListener(ElementCallback listener);

     Object getValue();

     void setValue(Object value);

     boolean isActive();

     long getCtaId();

}
