/*
 * Receives the language list fetched for showLanguageDialog and passes it, with the dialog
 * builder, to a LanguagesLoadedTask posted to the main looper; a failure may instead show a
 * message dialog.
 */
package app.overlay;

import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import java.util.HashMap;

public class ChangeLanguageCallback implements CampaignRepository.LanguagesCallback {

    public final DiscardEditsAction presenter;
    public final AlertDialog.Builder builder;

    public ChangeLanguageCallback(DiscardEditsAction presenter, AlertDialog.Builder builder) {
        this.presenter = presenter;
        this.builder = builder;
    }

    @Override
    public void onLanguages(HashMap languages) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new LanguagesLoadedTask(this, languages));
    }

    @Override
    public void onError(Error error) {
        try {
            // A null error or message shows the dialog. A non-numeric message throws here and is
            // only logged. A message of 403 shows nothing.
            if (error == null || error.getMessage() == null || Integer.parseInt(error.getMessage()) != 403) {
                presenter.showMessageDialog("Failed to get languages");
            }
        } catch (Exception ex) {
            Logger.i("failed to handle with onLanguagesErrorResponse " + ex.getMessage());
        }

    }
}
