package abbi.io.abbisdk.powermode.ui.testcampaigns;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.overlay.ViewIds;

/**
 * The power-mode screen that power mode starts with the extras "activity_state" and
 * "is_allow_to_edit". It holds the fragment container the SDK's fragments are put in, and its
 * title bar names the page shown.
 */
public class WMPromotionsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(ViewIds.fragmentContainer);
        setContentView(container);
    }

    public void setToolbarTitle(String title) {
        setTitle(title);
    }
}
