package app.overlay;

import android.os.Bundle;

/** The campaigns tab of the power-mode lists; its title shows how many campaigns it lists. */
public class CampaignListFragment extends ItemListFragment2 {
    private TabsAdapter.TitleCountListener countListener;

    /** The activity that hosts the power-mode lists hears which row the user picked. */
    public interface CampaignListener {
        void onMessageReceived(EventInfo item);

        void onCampaignOpened(EventInfo campaign);
    }

    public void setCountListener(TabsAdapter.TitleCountListener countListener) {
        this.countListener = countListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (countListener != null) {
            countListener.onCountChanged(items != null ? items.size() : 0);
        }
    }
}
