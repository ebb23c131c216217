/*
 * Holds a group of checkboxes for one survey answer and stores one boolean per box in a JSON
 * array. It reports that array as a comma-separated string and can restore it from one. Every box
 * reports its changes back to this object. onCheckedChanged then rebuilds the array and the "any
 * box checked" flag, and notifies the weakly held ElementCallback and SurveyQuestion. A mandatory
 * group counts as active only once some box is checked.
 */
package app.overlay;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CheckboxWidget extends LinearLayout implements Widget, CompoundButton.OnCheckedChangeListener {
   public long ctaId;
   public boolean mandatory = false;
   public boolean checked = false;
   /**
    * Same order as values; index i in one matches box i in the other.
    */
   public List checkboxes = new ArrayList<>();
   public WeakReference listener;
   public WeakReference widget;
   public JSONArray values;

   public CheckboxWidget(Context context) {
      super(context);
   }

   public void addCheckbox(AppCompatCheckBox checkbox) {
      this.checkboxes.add(checkbox);
      checkbox.setOnCheckedChangeListener(this);
      this.addView(checkbox);
      if (this.values == null) {
         this.values = new JSONArray();
      }

      // Each new box appends false, which keeps values index-aligned with checkboxes until the
      // first change rebuilds the array from the real states.
      this.values.put(false);
   }

   public void setCtaId(long id) {
      this.ctaId = id;
   }

   @Override
   public long getCtaId() {
      return this.ctaId;
   }

   @Override
   public String getType() {
      return "checkbox";
   }

   @Override
   public void setListener(ElementCallback listener) {
      this.listener = new WeakReference(listener);
   }

   public void setMandatory(boolean mandatory) {
      this.mandatory = mandatory;
   }

   @Override
   public boolean isActive() {
      // A non-mandatory group is always active; a mandatory one with no box checked returns false.
      return !this.mandatory || this.checked;
   }

   @Override
   public void setValue(Object value) {
      if (value == null) {
         return;
      }

      try {
         // Accepts both "true,false" and "[true,false]", so the output of getValue can be fed
         // straight back in; "true,false" becomes "[true,false]".
         if (!value.toString().startsWith("[")) {
            value = "[" + value;
         }

         if (!value.toString().endsWith("]")) {
            value = value + "]";
         }

         JSONArray parsed = new JSONArray(value.toString());

         // setChecked fires onCheckedChanged only for boxes whose state changes, and that call
         // rebuilds values. An array longer than the box list throws, which is caught below; boxes
         // already set keep their new state.
         for(int i = 0; i < parsed.length(); ++i) {
            ((AppCompatCheckBox)this.checkboxes.get(i)).setChecked(parsed.getBoolean(i));
         }
      } catch (Exception e) {
         Logger.i(e.getMessage());
      }

   }

   @Override
   public String getValue() {
      // Strips the brackets, so [true,false,true] is returned as "true,false,true"; with no boxes
      // added it returns "".
      return this.values != null ? this.values.toString().replace("[", "").replace("]", "") : "";
   }

   @Override
   public void setWidget(SurveyQuestion widget) {
      this.widget = new WeakReference(widget);
   }

   @Override
   public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
      // Both are rebuilt from scratch on every change, so they always reflect every box, not only
      // the one that was clicked.
      this.checked = false;
      this.values = new JSONArray();

      for(Object item : this.checkboxes) {
         CompoundButton checkbox = (AppCompatCheckBox) item;
         if (checkbox.isChecked()) {
            this.checked = true;
         }

         this.values.put(checkbox.isChecked());
      }

      if (this.listener != null && this.listener.get() != null) {
         ((ElementCallback)this.listener.get()).onStepFinished(this);
      }

      if (this.widget != null && this.widget.get() != null) {
         ((SurveyQuestion)this.widget.get()).setValue(this.getValue());
      }

   }
}
