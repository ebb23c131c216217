/*
 * A list adapter over EventInfo entries whose row views are built in code. Because the class is
 * abstract, getView is left to subclasses. createItemView builds a row with icon, title, type line
 * and checkbox, and createPromotionView builds one with icon, title and a "Show" button. Each call
 * reassigns the shared titleView, imageView, checkBox or button fields, so these always point at
 * the most recently built row. filter searches a snapshot taken at construction and rewrites
 * filteredItems in place. filteredItems is the same list object as items, so getCount and getItem
 * reflect the current filter.
 */
package app.overlay;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;
import androidx.core.view.ViewCompat;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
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
import java.util.List;
import java.util.Locale;

public abstract class PromotionListAdapter extends BaseAdapter {

    /**
     * items and filteredItems are the list passed in, so filtering changes the caller's list as
     * well.
     */
    public List<EventInfo> items;
    public Context context;
    /**
     * A copy taken at construction. Later changes to the passed list are not seen by filter.
     */
    public List<EventInfo> allItems;

    public TextView titleView, typeView;
    public AppCompatCheckBox checkBox;
    public Button button;
    public List<EventInfo> filteredItems;
    public HashMap<String, GradientDrawable> colorMap;
    public ImageView imageView;
    public PromotionListAdapter(Context c, List<EventInfo> promotions) {
        context = c;
        items = promotions;
        filteredItems = items;
        allItems = new ArrayList<EventInfo>(filteredItems);
    }

    /**
     * Builds one row: an icon and a text column on the left, and a checkbox pinned to the right
     * edge. The result is not cached; every call creates new views.
     */
    public RelativeLayout createItemView(){
        int itemPadding = ViewUtils.dpToPxInt(5);
        RelativeLayout mainLayout = new RelativeLayout(context);

        // Together with the non-focusable, non-clickable title and checkbox, this leaves clicks to
        // the list row itself.
        mainLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Horizontal padding is 7 raw pixels, while vertical padding is 5 dp converted to pixels.
        mainLayout.setPadding(7, itemPadding, 7, itemPadding);

        LinearLayout itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout imageLayout = new LinearLayout(context);
        LinearLayout.LayoutParams paramsForImage = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int padding = ViewUtils.dpToPxInt(15); // Set the padding value in dp
        // 15 dp of padding on every side of the icon makes the image area much larger than the
        // icon alone.
        imageLayout.setPadding(padding, padding, padding, padding);
        paramsForImage.gravity = Gravity.CENTER;
        imageLayout.setLayoutParams(paramsForImage);

        // Create image
        imageView = new ImageView(context);
        imageView.setId(ViewIds.ICON);

        imageLayout.addView(imageView);

        LinearLayout layoutForTexts = new LinearLayout(context);
        ViewGroup.LayoutParams textViewsLPs = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        layoutForTexts.setOrientation(LinearLayout.VERTICAL);
        layoutForTexts.setPadding(itemPadding, 0, itemPadding, 0);
        layoutForTexts.setLayoutParams(textViewsLPs);

        // Create the TextViews et.
        titleView = new TextView(context);
        titleView.setFocusable(false);
        titleView.setFocusableInTouchMode(false);
        titleView.setClickable(false);
        titleView.setId(ViewIds.TITLE);
        titleView.setText("title");

        try {
            // Throwable is caught so a failure in the direction call only logs and the row is
            // still built.
            ViewCompat.setLayoutDirection(titleView, View.LAYOUT_DIRECTION_LTR);
        } catch (Throwable e){
            Logger.i(e.getMessage());
        }

        titleView.setTextColor(Color.parseColor(Theme.COLOR_DARK_GREY));
        titleView.setTextSize(20);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleView.setLayoutParams(titleParams);

        layoutForTexts.addView(titleView);

        typeView = new TextView(context);
        typeView.setId(ViewIds.TYPE);
        typeView.setPadding(0, itemPadding/2, 0, 0);
        typeView.setText("type");
        typeView.setTextColor(Color.parseColor(Theme.COLOR_TRANSLUCENT_DARK));
        typeView.setTextSize(12);
        RelativeLayout.LayoutParams typeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        typeParams.addRule(RelativeLayout.ALIGN_BOTTOM, ViewIds.TITLE);
        typeView.setLayoutParams(typeParams);

        layoutForTexts.addView(typeView);
        itemLayout.addView(imageLayout);
        itemLayout.addView(layoutForTexts);

        itemLayout.setGravity(Gravity.CENTER_VERTICAL);

        RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        try {
            // The row is forced left-to-right, so the icon stays on the left and the checkbox on
            // the right even under a right-to-left locale.
            mainLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            mainLayout.setTextDirection(View.TEXT_DIRECTION_LTR);
        } catch (Throwable e){
            Logger.i(e.getMessage());
        }

        // The text block ends to the left of the checkbox and starts at the parent's start edge,
        // so long titles cannot run under the checkbox.
        itemParams.addRule(RelativeLayout.LEFT_OF, ViewIds.CHECKBOX);
        itemParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
        itemLayout.setLayoutParams(itemParams);

        // The params object was already given to the view, so this margin still applies at layout
        // time.
        itemParams.setMargins(0, 0, itemPadding, 0);
        mainLayout.addView(itemLayout);

        checkBox = new AppCompatCheckBox(context);
        checkBox.setGravity(Gravity.CENTER);
        checkBox.setId(ViewIds.CHECKBOX);
        checkBox.setPadding(itemPadding, itemPadding, itemPadding * 2, itemPadding);

        RelativeLayout.LayoutParams checkBoxParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        checkBoxParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        checkBoxParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        checkBox.setLayoutParams(checkBoxParams);
        checkBox.setFocusable(false);
        checkBox.setFocusableInTouchMode(false);
        // With the checkbox not clickable, its checked state changes only from code; a tap on the
        // row goes to the list.
        checkBox.setClickable(false);
        // ColorStateList picks the first spec that matches. A view without the checked state gets
        // silver and a checked view gets azure.
        int[][] states = {
                new int[]{-android.R.attr.state_checked}, // Unchecked state
                new int[]{android.R.attr.state_checked},  // Checked state
        };

        int[] colors = {
                Color.parseColor(Theme.COLOR_SILVER),  // Color for unchecked state
                Color.parseColor(Theme.COLOR_AZURE),  // Color for checked state
        };

        ColorStateList colorStateList = new ColorStateList(states, colors);

        CompoundButtonCompat.setButtonTintList(checkBox, colorStateList);
        mainLayout.addView(checkBox);

        return mainLayout;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The string id is parsed as a long. A null id gives -1, and a non-numeric id throws
        // NumberFormatException.
        return items.get(i).getId() != null ? Long.parseLong(items.get(i).getId()) : -1;
    }


    /**
     * Picks the visible or invisible icon path from isSaved; a null Boolean throws when unboxed.
     * The local target sets the bitmap only if getTarget() still returns a view.
     */
    public void loadImage(ImageView iconView, Boolean isSaved) {

        class LoadImageTarget extends BitmapTarget {
            public LoadImageTarget(ImageView target) {
                super(target);
            }

            @Override
            public void onBitmapReady(Bitmap bitmap) {
                ImageView imageView = (ImageView) getTarget();
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }

        ImageCache.getInstance().loadImage(isSaved ? CampaignKeys.visibleIconPath : CampaignKeys.invisibleIconPath, new LoadImageTarget(iconView));

    }


    /**
     * Matching ignores case using the default locale. An empty query restores every snapshot item.
     * Otherwise an item matches when its name contains the query or its id text does; a null id
     * becomes the text "null".
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());

        List<EventInfo> matchingItems = new ArrayList<>();
        if (charText.length() == 0) {
            matchingItems.addAll(allItems);
        }
        else
        {
            for (EventInfo event : allItems)
            {
                if (event.getName() != null && event.getName().toLowerCase(Locale.getDefault()).contains(charText))
                {
                    matchingItems.add(event);
                }
                else if (String.valueOf(event.getId()).contains(charText))
                    matchingItems.add(event);
            }
        }
        // If filtered data list is different from before - update data and UI (notify data changed)
        if(!matchingItems.equals(filteredItems)) {
            filteredItems.clear();
            filteredItems.addAll(matchingItems);

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }



    /**
     * A 23 dp filled circle. Color.parseColor throws IllegalArgumentException for text it cannot
     * parse.
     */
    public GradientDrawable createColorDrawable(String color) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        int widthAndHeight = ViewUtils.dpToPxInt(23);
        circle.setSize(widthAndHeight, widthAndHeight); // Width, Height in pixels
        circle.setColor(Color.parseColor(color)); // Background color

        return circle;
    }

    /**
     * Builds the same icon-and-title layout as createItemView, but with no type line and a
     * right-aligned "Show" button in place of the checkbox. The title and button text sizes come
     * from Theme.MAX_ITEMS.
     */
    public RelativeLayout createPromotionView() {
        int padding = ViewUtils.dpToPxInt(5);
        RelativeLayout mainLayout = new RelativeLayout(context);

        mainLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mainLayout.setPadding(7, padding, 7, padding);

        LinearLayout itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout imageLayout = new LinearLayout(context);
        LinearLayout.LayoutParams paramsForImage = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int innerPadding = ViewUtils.dpToPxInt(15); // Set the padding value in dp
        imageLayout.setPadding(innerPadding, innerPadding, innerPadding, innerPadding);
        paramsForImage.gravity = Gravity.CENTER;
        imageLayout.setLayoutParams(paramsForImage);

        // Create image
        imageView = new ImageView(context);
        imageView.setId(ViewIds.ICON);

        imageLayout.addView(imageView);

        LinearLayout layoutForTexts = new LinearLayout(context);
        ViewGroup.LayoutParams textViewsLPs = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        layoutForTexts.setOrientation(LinearLayout.VERTICAL);
        layoutForTexts.setPadding(padding, 0, padding, 0);
        layoutForTexts.setLayoutParams(textViewsLPs);

        // Create the TextViews et.
        titleView = new TextView(context);
        titleView.setFocusable(false);
        titleView.setFocusableInTouchMode(false);
        titleView.setClickable(false);
        titleView.setId(ViewIds.TITLE);
        titleView.setText("promotion title");

        try {
            ViewCompat.setLayoutDirection(titleView, View.LAYOUT_DIRECTION_LTR);
        } catch (Throwable e){
            Logger.i(e.getMessage());
        }

        titleView.setTextColor(Color.parseColor(Theme.COLOR_DARK_GREY));
        titleView.setTextSize(Theme.MAX_ITEMS);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleView.setLayoutParams(titleParams);

        layoutForTexts.addView(titleView);

        itemLayout.addView(imageLayout);
        itemLayout.addView(layoutForTexts);

        itemLayout.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams itemParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        try {
            mainLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            mainLayout.setTextDirection(View.TEXT_DIRECTION_LTR);
        } catch (Throwable e){
            Logger.i(e.getMessage());
        }

        // The text block ends to the left of the button, which is pinned to the right edge.
        itemParams1.addRule(RelativeLayout.LEFT_OF, ViewIds.SHOW_BUTTON);
        itemParams1.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
        itemLayout.setLayoutParams(itemParams1);

        itemParams1.setMargins(0, 0, padding, 0);
        button = new Button(context);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.parseColor(Theme.COLOR_PRIMARY_BLUE));
        button.setId(ViewIds.SHOW_BUTTON);
        button.setPadding(padding, padding, padding * 2, padding);

        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        button.setLayoutParams(buttonParams);
        button.setFocusable(false);
        button.setFocusableInTouchMode(false);
        // Like the checkbox, the button takes no clicks itself; the row receives them.
        button.setClickable(false);

        button.setText("Show");
        button.setTextSize(Theme.MAX_ITEMS);
        // Here the button is added before itemLayout, the reverse of createItemView. Children draw
        // in the order they are added, so itemLayout is drawn above the button.
        mainLayout.addView(button);
        mainLayout.addView(itemLayout);

        return mainLayout;
    }
}
