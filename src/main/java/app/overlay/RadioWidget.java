/*
 * A RadioGroup that serves as a survey Widget and reports its selection as the checked child's
 * index. It listens to its own check changes. The first change sets checked, which satisfies
 * isActive for a mandatory widget. It also notifies the ElementCallback that the step finished and
 * pushes the new index to the bound SurveyQuestion. Both collaborators are held weakly and are
 * skipped once collected. setValue works the other way, checking the child at a given index.
 */
package app.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatRadioButton;

import java.lang.ref.WeakReference;

@SuppressLint("ViewConstructor")
public class RadioWidget extends RadioGroup implements Widget, RadioGroup.OnCheckedChangeListener
{
    public WeakReference listenerRef;
    public boolean mandatory = false;
    public long ctaId;
    public boolean checked = false;
    public WeakReference widgetRef;

    public RadioWidget(Context context)
    {
        super(context);
        setOnCheckedChangeListener(this);
    }

    @Override
    public boolean isActive()
    {
        // A widget that is not mandatory is always active. A mandatory one becomes active after
        // any check.
        return (!mandatory || checked);
    }

    @Override
    public long getCtaId()
    {
        return ctaId;
    }

    @Override
    public String getType()
    {
        return "radio";
    }

    @Override
    public Object getValue()
    {
        int id = getCheckedRadioButtonId();

        // -1 stands for no selection.
        if (id == -1)
            return -1;

        int value = -1;

        try
        {
            View rb = findViewById(getCheckedRadioButtonId());
            // Index among all children, not only the radio buttons, e.g. the third child gives 2.
            value = this.indexOfChild(rb);
        }
        catch(Exception e)
        {
            Logger.error(e.getMessage());
        }

        return value;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i)
    {
        checked = true;

        if (listenerRef != null && listenerRef.get() != null)
            ((ElementCallback)listenerRef.get()).onStepFinished(this);

        if (widgetRef != null && widgetRef.get() != null)
            ((SurveyQuestion)widgetRef.get()).setValue(getValue());
    }

    public void setCtaId(long cta)
    {
        ctaId = cta;
    }

    @Override
    public void setListener(ElementCallback cb)
    {
        listenerRef = new WeakReference(cb);
    }

    public void setMandatory(boolean mandatory)
    {
        this.mandatory = mandatory;
    }

    @Override
    public void setValue(Object value)
    {
        // A null value is ignored. "-1" leaves the selection unchanged. A non-number or an
        // out-of-range index throws and is logged.
        if (value == null)
            return;

        try
        {
            int intVal = Integer.parseInt(value.toString());

            if (intVal != -1)
            {
                AppCompatRadioButton rb = (AppCompatRadioButton)getChildAt(intVal);
                // Checking the button fires onCheckedChanged, so restoring a value also marks the
                // widget checked and notifies the listener and the question.
                rb.setChecked(true);
            }
        }
        catch(Exception e)
        {
            Logger.error("failed to setValue " + e.getMessage());
        }
    }

    @Override
    public void setWidget(SurveyQuestion widget)
    {
        widgetRef = new WeakReference(widget);
    }
}
