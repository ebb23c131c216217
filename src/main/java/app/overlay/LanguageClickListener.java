/*
 * Handles a tap in the language dialog. It looks up the tapped name in the presenter's
 * languageMap, stores the name and id, and requests that language's translations.
 * LanguageMapCallback then loads them and refreshes the campaign.
 */
package app.overlay;

import android.content.DialogInterface;
import android.text.SpannableString;

import app.prefs.AnalyticsManager;

public class LanguageClickListener implements DialogInterface.OnClickListener {

    public final LanguagesLoadedTask task;
    public final SpannableString[] items;

    public LanguageClickListener(LanguagesLoadedTask task, SpannableString[] items) {
        this.task = task;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            if (task.callback.presenter.languageMap != null) {
                task.callback.presenter.languageId = (String) task.callback.presenter.languageMap.get(items[which].toString());
                task.callback.presenter.currentLanguage = items[which].toString();
                // A name missing from the map leaves languageId null and skips the fetch, but
                // currentLanguage is still changed.
                if (task.callback.presenter.languageId != null) {
                    AnalyticsManager.getInstance().fetchAppLanguages(null, task.callback.presenter.languageId, true, new LanguageMapCallback(this));
                }
            }
            dialog.dismiss();
        } catch (Exception e) {
            Logger.i(e.getMessage());
        }
    }
}
