/*
 * Runs on the main looper after a language fetch. It stores the list as the presenter's
 * languageMap, turns the keys into dialog items with the current language tinted, and shows the
 * Change Language dialog through the builder held by ChangeLanguageCallback.
 */
package app.overlay;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.HashMap;
import java.util.Set;

public class LanguagesLoadedTask implements Runnable {

    public final ChangeLanguageCallback callback;
    public final HashMap languages;

    public LanguagesLoadedTask(ChangeLanguageCallback callback, HashMap languages) {
        this.callback = callback;
        this.languages = languages;
    }

    @Override
    public void run() {
        callback.presenter.languageMap = languages;
        final SpannableString[] items = new SpannableString[callback.presenter.languageMap.size()];
        int i = 0;
        // Items follow the map's key order, which HashMap leaves unspecified.
        // LanguageClickListener reads the same array, so tapped indexes still match.
        for (String language : (Set<String>) callback.presenter.languageMap.keySet()) {
            items[i] = new SpannableString(language);
            if (language.equals(callback.presenter.currentLanguage)) {
                items[i].setSpan(new ForegroundColorSpan(Color.parseColor(Theme.COLOR_PRIMARY_BLUE)), 0, items[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i++;
        }

        callback.builder.setItems(items, new LanguageClickListener(this, items));
        callback.builder.setNegativeButton("Cancel", new CancelClickListener(this));
        callback.presenter.showDialogWithTitle(callback.builder, "Change Language", null);
    }
}
