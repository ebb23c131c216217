/*
 * Builds an editing panel on top of the shared campaign view: a titled bar with an oval pink icon
 * and an action row holding discard and save buttons. Each button hides the panel and then
 * forwards the choice to the EditPanelListener passed in, which the base class also receives as
 * its selection listener.
 */
package app.overlay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.model.Promotion;

import java.util.ArrayList;
import java.util.List;

public class EditPanel extends BaseCampaignView {
    public interface EditPanelListener extends BaseCampaignView.CampaignSelectionListener {
        void onSaveEdits();
        void onDiscardEdits();
    }

    /**
     * Holds the same listener as the narrower EditPanelListener type, since only that type has the
     * save and discard callbacks; both button handlers check it for null before calling.
     */
    public EditPanelListener listener2;

    public EditPanel(final Context c, final Promotion campaign, EditPanelListener listener, boolean expanded) {
        super(c, campaign, listener, expanded);
        this.listener2 = listener;

        List<ActionItem> actions = new ArrayList<>();
        ActionItem discardItem = new ActionItem("DISCARD EDITS", CampaignKeys.discardEditsPath, new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                // The panel closes first, then the listener discards the edits.
                hide(false);

                if (listener2 != null) {
                    listener2.onDiscardEdits();
                }
            }
        });

        // Discard is added before save, so it is first in the list handed to createActionRow.
        actions.add(discardItem);

        ActionItem saveItem = new ActionItem("SAVE ALL EDITS", CampaignKeys.saveEditsPath, new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                // The panel closes first, then the listener saves the edits.
                hide(false);

                if (listener2 != null) {
                    listener2.onSaveEdits();
                }
            }
        });

        actions.add(saveItem);

        LinearLayout toolsLayout = createActionRow(c, actions);
        // The row is stored in the inherited actionRow field whether or not it gets attached
        // below.
        actionRow = toolsLayout;

        // With no body layout the action row is built but not attached.
        if (bodyLayout != null) {
            bodyLayout.addView(toolsLayout);
        }
    }

    @Override
    public int getPlacement() {
        return 1;
    }

    @Override
    public String getMainTitle() {
        return "EDITING";
    }

    /**
     * Item selection needs no handling here; the panel acts only through its two buttons.
     */
    @Override
    public void onItemSelected(int itemIndex, String itemLabel) {
    }

    /**
     * The artwork is inset with CENTER_INSIDE over a filled oval drawable in the theme's muted
     * pink, so the pink shows as a circle behind the icon.
     */
    @Override
    public ImageView createIconView(Context c) {
        ImageView root = new ImageView(c);
        ViewUtils.loadImageIntoView(ViewUtils.dpToPxInt(1), CampaignKeys.editWtPath, root);
        GradientDrawable borderDrawable = new GradientDrawable();
        borderDrawable.setShape(GradientDrawable.OVAL);
        borderDrawable.setColor(Color.parseColor(Theme.COLOR_MUTED_PINK));
        ViewUtils.setBackgroundDrawable(root, borderDrawable);
        root.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        return root;
    }
};
