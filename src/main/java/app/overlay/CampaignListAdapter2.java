/*
 * Lists promotions in a ListView with rows built in code, whose parts depend on viewType: 4 drops
 * the status icon and type line, 2 and 4 add a checkbox read from checkedStates, and 6 and 7 add a
 * text button. campaigns, filteredCampaigns and filterTarget all point to the caller's list, so
 * applyFilters and filterByText empty and refill that list in place and getCount sees the result.
 * allCampaigns is the full snapshot that applyFilters starts from, and lastFiltered holds its
 * latest result. filterByText searches within lastFiltered, so text search narrows the current
 * filter rather than the full list.
 */
package app.overlay;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.view.ViewCompat;
import androidx.core.widget.CompoundButtonCompat;

import app.model.Promotion;
import app.model.PromotionType;

public class CampaignListAdapter2 extends BaseAdapter{

	public ArrayList campaigns;
    public ArrayList filteredCampaigns;
    public ArrayList allCampaigns;
	/**
	 * Replaced by a copy of each applyFilters result; an empty search text restores this list.
	 */
	public ArrayList lastFiltered;

	public Context context;
	public int viewType;
	/**
	 * Keyed by promotion id with Boolean values; ids with no entry show unchecked.
	 */
	public final HashMap checkedStates;

	/**
	 * These view fields refer to the row last built or bound by getView and are reassigned on
	 * every call, so they only describe the row being bound during a getView.
	 */
	public TextView titleView;
	public TextView typeView;

	public ImageView statusIcon;
	public AppCompatCheckBox toggle;
    public ArrayList filterTarget;
    public Button actionButton;


    public CampaignListAdapter2(Context context,  ArrayList campaigns,  int viewType, HashMap checkedStates) {
		this.context = context;
		this.campaigns = campaigns;
		this.filteredCampaigns = campaigns;
        filterTarget = campaigns;
		// Copied before any filtering, so clearing the shared list never loses the full set.
		this.allCampaigns = new ArrayList(this.filteredCampaigns);
		this.lastFiltered = new ArrayList(filteredCampaigns);
		this.viewType = viewType;
		this.checkedStates = checkedStates;
	}

	public final RelativeLayout createRowView() {
			int padding = ViewUtils.dpToPxInt(5);
	        RelativeLayout.LayoutParams parentLayoutParams;

	        RelativeLayout parent = new RelativeLayout(context);
			// Children cannot take focus, which together with the non-clickable checkbox and
			// button lets the list item itself receive clicks.
			parent.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			parent.setPadding(7, padding, 7, padding);

            /*
             * 1st row content layout
             */
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);

			/*
			 * status icon
			 */
            LinearLayout iconLayout = new LinearLayout(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            int paddingInt = ViewUtils.dpToPxInt(15);
            iconLayout.setPadding(paddingInt, paddingInt, paddingInt, paddingInt);
            layoutParams.gravity = Gravity.CENTER;
            iconLayout.setLayoutParams(layoutParams);
            statusIcon = new ImageView(context);
            // Fixed ids let getView find these views again in a recycled row.
            statusIcon.setId(ViewIds.ICON);
            iconLayout.addView(statusIcon);


			/*
			 * text content layout
			 */
            LinearLayout textLayout = new LinearLayout(context);
            android.view.ViewGroup.LayoutParams linearLayoutParams = new ViewGroup
                    .LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            textLayout.setOrientation(LinearLayout.VERTICAL);
            textLayout.setPadding(padding, 0, padding, 0);
            textLayout.setLayoutParams(linearLayoutParams);

			/*
			 * 1st text row - campaign name
			 */

			titleView = new TextView(context);
	        titleView.setFocusable(false);
	        titleView.setFocusableInTouchMode(false);
	        titleView.setClickable(false);
	        titleView.setId(ViewIds.TITLE);
	        titleView.setText("promotion title");
			try {
				// Layout direction is forced left-to-right; a failure is logged and the row is
				// still built.
				ViewCompat.setLayoutDirection(titleView, ViewCompat.LAYOUT_DIRECTION_LTR);
			}catch (Throwable t) {
				Logger.error(t.getMessage());
			}
	        titleView.setTextColor(Color.parseColor(Theme.COLOR_DARK_GREY));
	        titleView.setTextSize(20);
            RelativeLayout.LayoutParams titleViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            titleView.setLayoutParams(titleViewParams);
            textLayout.addView(titleView);



			/*
			 * 2nd text row - promotion type
			 */
	        typeView = new TextView(context);
	        typeView.setId(ViewIds.TYPE);
	        typeView.setPadding(0, padding/2, 0, 0);
            typeView.setText("promotion type");
	        typeView.setTextColor(Color.parseColor(Theme.COLOR_TRANSLUCENT_DARK));
	        typeView.setTextSize(12);
            RelativeLayout.LayoutParams typeViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            typeViewParams.addRule(RelativeLayout.ALIGN_BOTTOM, ViewIds.TITLE);
            typeView.setLayoutParams(typeViewParams);

            // viewType 4 rows show only the title, with no type line or icon.
            if(viewType != 4) {
				textLayout.addView(typeView);
			}
            if(viewType != 4) {
				row.addView(iconLayout);
			}
            row.addView(textLayout);

			row.setGravity(Gravity.CENTER_VERTICAL);

            /*
             * row layout parameters
             */
			parentLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			try {
				parent.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
			}catch (Throwable t)
			{
				Logger.error(t.getMessage());
			}
            parent.setTextDirection(View.TEXT_DIRECTION_LTR);
			// Keeps the text row left of the checkbox when one is added below.
			parentLayoutParams.addRule(RelativeLayout.LEFT_OF, ViewIds.TOGGLE);
			parentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
			row.setLayoutParams(parentLayoutParams);
			parentLayoutParams.setMargins(0, 0, padding, 0);
            parent.addView(row);


			/*
			 * main toggle layout
			 */
			 if(viewType == 2 || viewType == 4) {
				 toggle = new AppCompatCheckBox(context);
				 toggle.setGravity(Gravity.CENTER);
				 toggle.setId(ViewIds.TOGGLE);
				 toggle.setPadding(padding, padding, padding * 2, padding);
				 RelativeLayout.LayoutParams toggleBtnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				 toggleBtnParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				 toggleBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				 toggle.setLayoutParams(toggleBtnParams);
				 toggle.setFocusable(false);
				 toggle.setFocusableInTouchMode(false);
				 toggle.setClickable(false);

				 // The unchecked state maps to the first color and checked to the second; the
				 // minus sign marks a state that must be absent.
				 int[][] states = new int[][]{
						 new int[]{-android.R.attr.state_checked},
						 new int[]{android.R.attr.state_checked}
				 };
				 int[] colors = new int[]{
						 Color.parseColor(Theme.COLOR_SILVER),
						 Color.parseColor(Theme.COLOR_AZURE)
				 };
				 ColorStateList thumbList = new ColorStateList(states, colors);
				 CompoundButtonCompat.setButtonTintList(toggle, thumbList);

				 parent.addView(toggle);
			 }

		     /*
	         * action Button
	         */
			if(viewType == 6 || viewType == 7) {
				actionButton = new Button(context);
				actionButton.setBackgroundColor(Color.TRANSPARENT);
				actionButton.setGravity(Gravity.CENTER);
				actionButton.setId(ViewIds.ACTION_BUTTON);
				actionButton.setPadding(padding, padding, padding * 2, padding);
				RelativeLayout.LayoutParams actionBtnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				actionBtnParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				actionBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				actionButton.setLayoutParams(actionBtnParams);
				actionButton.setFocusable(false);
				actionButton.setFocusableInTouchMode(false);
				actionButton.setClickable(false);
				if (this.viewType == 6) {
					actionButton.setText("Recapture");
				} else {
					actionButton.setText("Show");
				}

				parent.addView(actionButton);
			}

            return parent;
	}

	/**
	 * Keeps promotions whose label list contains the id parsed as a long, so a non-numeric id
	 * throws NumberFormatException, which applyFilters catches and logs; promotions without labels
	 * are left out.
	 */
	public final ArrayList filterByCampaignId(ArrayList campaignList, String selectedCampaignId){
		ArrayList list = new ArrayList<>();
		for(Promotion promo: (ArrayList<Promotion>) campaignList){
			if(promo.getCampaignLabels() != null && promo.getCampaignLabels().contains(Long.parseLong(selectedCampaignId))){
				list.add(promo);
			}
		}
		return list;
	}

	/**
	 * Because && binds tighter than ||, a promotion is kept when it is enabled and Published is
	 * selected, or disabled and Not Published is selected; selecting both keeps all.
	 */
	public final ArrayList filterByPublished(ArrayList campaignList, ArrayList selectedType){
		ArrayList list = new ArrayList<>();
		for(Promotion promo: (ArrayList<Promotion>) campaignList){
			if(selectedType.contains("Published") && promo.isEnabled() || selectedType.contains("Not Published") && !promo.isEnabled())
				list.add(promo);
		}
		return list;

	}

	public void filterByText(String charText) {
		// Lowercases the query with the default locale so the name match ignores case; the
		// promotion id is compared as is.
		charText = charText.toLowerCase(Locale.getDefault());
		// Clears the caller's list, since filteredCampaigns is the same object as campaigns.
		filteredCampaigns.clear();
		if (charText.length() == 0) {
			filteredCampaigns.addAll(lastFiltered);
		} else {
			// Searches only within the last applyFilters result: with a type filter active and
			// text abc, a promotion named My ABC Flow matches only if it passed that filter.
			for (Promotion wp : (ArrayList<Promotion>) lastFiltered) {
				if ((wp.getName()!=null && wp.getName().toLowerCase(Locale.getDefault()).contains(charText)) || wp.getPromotionId().contains(charText)) {
					filteredCampaigns.add(wp);
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * This functions filters the campaign list and shows only campaigns which match the selected filters.
	 * Multiple filters can be chosen with an array.
	 *
	 * @param selectedTypes is the array list with the names of the chosen filters.
	 */
	public void applyFilters(ArrayList selectedTypes) {
		try{
			ArrayList filteredByType = new ArrayList();
			ArrayList filteredByPublished = new ArrayList();
			Set filteredByCampaignId = new HashSet();
			// filterTarget is the caller's list, so it is emptied first and refilled from the
			// allCampaigns snapshot, never from itself.
			filterTarget.clear();
			if (selectedTypes.isEmpty()) {
				filterTarget.addAll(allCampaigns);
			} else {
				// Type stage runs only when a type name is selected, otherwise every promotion
				// passes; the published stage then works on this result the same way.
				filteredByType.addAll((selectedTypes.contains("Smart Walk-Thru") || selectedTypes.contains("Walk-Thru") || selectedTypes.contains("ShoutOut") || selectedTypes.contains("Launcher") || selectedTypes.contains("Survey"))? filterByType(allCampaigns, selectedTypes) : allCampaigns);
				filteredByPublished.addAll((selectedTypes.contains("Published") || selectedTypes.contains("Published by link") || selectedTypes.contains("Not Published")) ? filterByPublished(filteredByType,selectedTypes) : filteredByType);
				ArrayList extraNodesList = CampaignRepository2.getInstance().getExtraNodes();
				boolean isFiltered = false;
				if(!extraNodesList.isEmpty()) {
					for(int i = 0; i<extraNodesList.size(); i++){
						if(selectedTypes.contains(((CampaignLabel) extraNodesList.get(i)).getName())) {
							// Each selected label adds its matches to a set, so selecting two
							// labels gives their union with no duplicates, in no fixed order.
							filteredByCampaignId.addAll(filterByCampaignId(filteredByPublished, ((CampaignLabel) extraNodesList.get(i)).getCampaignId()));
							isFiltered = true;
						}
					}
					// When no selected name matches a label, the published result passes through
					// unchanged.
					if (isFiltered) {
						filterTarget.addAll(filteredByCampaignId);
					} else {
						filterTarget.addAll(filteredByPublished);
					}
				} else {
					filterTarget.addAll(filteredByPublished);
				}
			}
			// lastFiltered must be a separate copy because filterByText clears the shared list
			// before reading lastFiltered.
			lastFiltered.clear();
			lastFiltered = new ArrayList(filterTarget);
			notifyDataSetChanged();
		} catch (Exception e){
			Logger.error("failed to filter campaigns " + e.getMessage());
		}
	}

	/**
	 * Maps filter names to types: Smart Walk-Thru to SWT, Walk-Thru to WALKTHROUGH, ShoutOut to
	 * PROMOTION, Launcher to LAUNCHER, and Survey to both NATIVE_SURVEY and SURVEY; promotions
	 * with no type are left out.
	 */
	public final ArrayList filterByType(ArrayList campaignList, ArrayList selectedTypes){
		ArrayList list = new ArrayList();
		for(Promotion promo: (ArrayList<Promotion>) campaignList){
			if(promo.getType() != null && (selectedTypes.contains("Smart Walk-Thru") && promo.getType().equals(PromotionType.SWT) ||
					selectedTypes.contains("Walk-Thru") && promo.getType().equals(PromotionType.WALKTHROUGH) ||
					selectedTypes.contains("ShoutOut") && promo.getType().equals(PromotionType.PROMOTION) ||
					selectedTypes.contains("Launcher" )&& promo.getType().equals(PromotionType.LAUNCHER) ||
					selectedTypes.contains("Survey" )&& (promo.getType().equals(PromotionType.NATIVE_SURVEY) || promo.getType().equals(PromotionType.SURVEY))))
				list.add(promo);
		}
		return list;
	}

	@Override
	public int getCount() {
		// Counts the shared list, so it reflects the latest filter or search.
		return campaigns.size();
	}

	@Override
	public Object getItem(int position) {
		return campaigns.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the numeric promotion id as the row id, or 0 when the id is empty.
		return TextUtils.isEmpty(((Promotion)campaigns.get(position)).getPromotionId()) ? 0 : Long.parseLong(((Promotion)campaigns.get(position)).getPromotionId());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			// A new row is built only when there is none to recycle; a recycled row's views are
			// looked up by id into the fields, yielding null for parts its viewType never added.
			if (convertView == null) {
				convertView = createRowView();
			}else {
                titleView = (TextView) convertView.findViewById(ViewIds.TITLE);
                typeView = (TextView) convertView.findViewById(ViewIds.TYPE);
                statusIcon = (ImageView) convertView.findViewById(ViewIds.ICON);
                toggle = (AppCompatCheckBox) convertView.findViewById(ViewIds.TOGGLE);
				actionButton = (Button) convertView.findViewById(ViewIds.ACTION_BUTTON);
			}

			Promotion wp = (Promotion) campaigns.get(position);
			if (wp != null) {
				if (titleView != null)
					titleView.setText(wp.getName());

				if(viewType != 4) {
					// The type line is filled only for viewType 1 and 2; other types keep the
					// placeholder text set in createRowView.
					if ((viewType == 2 || viewType == 1) && wp.getType() != null) {
						if (typeView != null) {
							typeView.setText(wp.getType().getDisplayName());
						}
					}
					if (statusIcon != null) {
						// One color marks enabled promotions and another disabled ones; a new
						// drawable is made on each bind.
						statusIcon.setImageDrawable(
								wp.isEnabled()
										?
										createStatusDrawable("#FF00EB97")
										:
										createStatusDrawable("#FFFF6060")
						);
					}
				}

				if(toggle != null && (viewType == 2 || viewType == 4)){
					// A missing entry sets the box unchecked, so a recycled row never keeps the
					// previous row's state.
					Boolean checked = (Boolean) checkedStates.get(wp.getPromotionId());
					if (checked != null) {
						toggle.setChecked(checked);
					} else {
						toggle.setChecked(false);
					}
				}
			}
			if(actionButton!=null && (viewType == 6 || viewType == 7)) {
				actionButton.setVisibility(View.VISIBLE);
			}
		}catch(Exception e){
			Logger.error("failed to getView " + e.getMessage());
		}
		return convertView;
	}

	/**
	 * Draws a 23 dp filled circle in the given color; the string must be in a form
	 * Color.parseColor accepts.
	 */
	public final GradientDrawable createStatusDrawable(String color) {
        GradientDrawable statusDrawable = new GradientDrawable();
        statusDrawable.setShape(GradientDrawable.OVAL);
        int size = ViewUtils.dpToPxInt(23);
        statusDrawable.setSize(size, size);
        statusDrawable.setColor(Color.parseColor(color));
        return statusDrawable;
	}
}
