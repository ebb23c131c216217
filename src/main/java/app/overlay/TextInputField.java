/*
 * A text box that acts as one survey widget. It watches its own edits, and after each change it
 * notifies the registered step listener and pushes the current text into the linked question. Both
 * the listener and the question are held through weak references, so either may already be gone
 * when the text changes.
 */
package app.overlay;

import androidx.appcompat.widget.AppCompatEditText;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import java.lang.ref.WeakReference;

public class TextInputField extends AppCompatEditText implements Widget, TextWatcher {
    public WeakReference listenerRef;
    public long ctaId;
    public boolean mandatory = false;
    public WeakReference<SurveyQuestion> widgetRef;

    public TextInputField(Context context) {
        super(context);
        // Registers itself as its own watcher, so afterTextChanged runs on every edit, including
        // setText calls from setValue.
        addTextChangedListener(this);
    }


    @Override
    public boolean isActive() {
        // A field that is not mandatory always counts as active; a mandatory one counts only when
        // it holds at least one character.
        return !this.mandatory || !TextUtils.isEmpty(getText().toString());
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The listener is notified on every edit, whether or not isActive is true at that moment.
        if (this.listenerRef != null && this.listenerRef.get() != null) {
            ((ElementCallback) this.listenerRef.get()).onStepFinished(this);
        }
        if (this.widgetRef != null && this.widgetRef.get() != null) {
            this.widgetRef.get().setValue(getValue());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public long getCtaId() {
        return this.ctaId;
    }

    @Override
    public String getType() {
        return "text";
    }

    @Override
    public String getValue() {
        return getText().toString();
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    public void setCtaId(long ctaId) {
        this.ctaId = ctaId;
    }

    @Override
    public void setListener(ElementCallback listener) {
        this.listenerRef = new WeakReference(listener);
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    @Override
    public void setValue(Object value) {
        // A null value is ignored and the current text stays; any other value is shown through its
        // toString.
        if (value != null) {
            setText(value.toString());
        }
    }

    @Override
    public void setWidget(SurveyQuestion w) {
        this.widgetRef = new WeakReference(w);
    }
}
