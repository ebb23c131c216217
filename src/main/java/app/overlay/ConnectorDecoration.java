package app.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * ConnectorDecoration is a RecyclerView ItemDecoration that draws the connector lines
 * between walk-thru steps and, when a revision id is given, a title block above the first step.
 */
public class ConnectorDecoration extends RecyclerView.ItemDecoration {
    public Paint linePaint;
    public Paint overlayPaint; // for greying out
    public int verticalOffset;
    /**
     * Items are spaced by this gap: half of it goes on each side, so neighbours sit one full gap
     * apart horizontally, and all of it goes below each item. Connector stubs and arcs are sized
     * from it. At 16dp each side gets 8dp and the arcs use 8dp boxes.
     */
    public int connectorSpacing = ViewUtils.dpToPxInt(16);

    public boolean hasTitle = false;
    /**
     * The title block is drawn this far above the first-row item. Its parts are placed at +10dp,
     * +8dp and +48dp from that point, so they must fit inside this offset.
     */
    public int labelOffset = ViewUtils.dpToPxInt(72);
    public StaticLayout titleLayout;
    public StaticLayout revisionLayout;
    public StaticLayout valueLayout;
    public StaticLayout yesLayout;

    
    /**
     * A null title leaves hasTitle false and builds no layouts, so no title block and no "YES"
     * label are ever drawn.
     */
    public ConnectorDecoration(String title) {
        linePaint = new Paint();
        linePaint.setColor(Color.parseColor("#ff9634"));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(ViewUtils.dpToPxInt(1));

        overlayPaint = new Paint();
        overlayPaint.setColor(Color.parseColor("#fafafa"));
        // Half-transparent, so content under the grey-out stays visible.
        overlayPaint.setAlpha(127);
        overlayPaint.setStyle(Paint.Style.FILL);
        
        // Height below each item's top where horizontal connectors and the done curve run.
        verticalOffset = ViewUtils.dpToPxInt(28);
        
        hasTitle = title != null;
        if(hasTitle) buildLayouts(title);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Add space between items to accommodate connectors
        outRect.left = outRect.right = connectorSpacing / 2;
        // The full gap below each item holds the upward stub of the next row and the "horizontal"
        // connector, which runs at half this depth.
        outRect.bottom = connectorSpacing;
    }

    /**
     * ItemDecoration.onDraw runs before the children are drawn, so everything painted here lies
     * beneath the item views.
     */
    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(canvas, parent, state);
        // Set when any visible item is pinned. The overlay is painted once, after the loop, so it
        // covers every connector drawn.
        boolean selected = false;
        
        // Only attached children are visited, so items scrolled off screen draw no connectors.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);

            if(child instanceof ClickableItemView) {
                ClickableItemView view = (ClickableItemView) child;
                TextValue object = view.getCurrentObject();
                if(object == null) continue;
                
                // Values other than the three cases draw nothing. A switch on a String expects
                // getValue() to be non-null.
                switch(object.getValue()) {
                    case "vertical":
                        // Draw vertical connector
                        canvas.drawLine(child.getX() + (child.getWidth()>>1), child.getY(), child.getX() + (child.getWidth()>>1), child.getY() + child.getHeight(), linePaint);
                        // Besides the full-height centre line, this adds a stub up into the gap
                        // above the item.
                        drawVerticalLine(child, canvas);
                        break;
                    case "horizontal":
                        // Draw horizontal connector
                        canvas.drawLine(child.getX(), child.getY() + verticalOffset, child.getX() + child.getWidth(), child.getY() + verticalOffset, linePaint);
                        drawHorizontalLine(child, canvas);
                        break;
                    case "horizontal_vertical":
                        // Done curve through the item, plus a stub into the gap on its left.
                        drawDoneCurve(child, canvas);
                        drawHorizontalLine(child, canvas);
                        break;
                }

                // Connector names are handled in drawConnector; unknown names draw nothing.
                if(object.getAlignment() != null) {
                    drawConnector(child, object.getAlignment(), canvas);
                }
            }
            else if(child instanceof ItemView) {
                ItemView view = (ItemView) child;
                PanelSettings object = view.getCurrentObject();
                if(object == null) continue;

                if(object.getAlignment()!=null) {
                    drawConnector(child, object.getAlignment(), canvas);
                }

                // Draw title above 
                if (object.getPosition() != null
                        && object.getPosition().y == 1
                        && hasTitle) {
                    // Draw title blocks dynamically based on parent position
                    drawTitleBlock(canvas, parent.getWidth(), (int) view.getY() - labelOffset);
                }

                if(object.isPinned()) {
                    selected = true;
                }

                // Row-1 items get no upward stub because the title block sits above them. A
                // position is expected here; this line dereferences it without the check used
                // above.
                if(object.getPosition().y != 1) {
                    drawVerticalLine(child, canvas);
                }
            }
        }

        if(selected) {
            // Grey out entire screen
            canvas.drawRect(new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), overlayPaint);
        }
    }

    /**
     * The title is centred at y+48dp. The revision label starts at the same x at y+10dp, and the
     * value follows 20dp to the right of the last measured label. Example: width 1080px and title
     * 600px give startX 240. With a 150px revision label the value starts at 240+150+20dp.
     */
    public final void drawTitleBlock(Canvas canvas, int width, int y) {
        // center title and revision title
        int startX = 0;

        // width of the last measured label, used to place the value after it
        int textWidth = 0;

        if(titleLayout!=null) {
            Paint titlePaint = titleLayout.getPaint();
            String titleText = titleLayout.getText().toString();
            textWidth = (int) titlePaint.measureText(titleText);
            startX = (width - textWidth) / 2;
            // A title wider than the parent starts at the left edge instead of a negative x.
            if (startX < 0) startX = 0;

            // Save the current state of the canvas  
            canvas.save();  
            // Translate the canvas to the starting point  
            canvas.translate(startX, y + ViewUtils.dpToPxInt(48));  
            // Draw the static layout onto the canvas  
            titleLayout.draw(canvas);
            // Restore the canvas state  
            canvas.restore();
            
        }

        if(revisionLayout!=null) {
            Paint popupTitlePaint = revisionLayout.getPaint();
            String popupTitleText = revisionLayout.getText().toString();
            // Overwriting textWidth makes the value follow the revision label. Without a revision
            // layout it would follow the title width.
            textWidth = (int) popupTitlePaint.measureText(popupTitleText);

            // Save the current state of the canvas  
            canvas.save();  
            // Translate the canvas to the starting point  
            canvas.translate(startX, y + ViewUtils.dpToPxInt(10));  
            // Draw the static layout onto the canvas  
            revisionLayout.draw(canvas);
            // Restore the canvas state  
            canvas.restore();
        }

        // value
        if(valueLayout!=null) {
            int valueX = startX + (textWidth + ViewUtils.dpToPxInt(20)); // Some spacing
            int valueY = y + ViewUtils.dpToPxInt(8);

            // Save the current state of the canvas  
            canvas.save();  
            // Translate the canvas to the starting point  
            canvas.translate(valueX, valueY);  
            // Draw the static layout onto the canvas  
            valueLayout.draw(canvas);
            // Restore the canvas state  
            canvas.restore();
        }
    }

    /**
     * Stub from the top centre of the view up by one gap, into the bottom inset of the item above.
     */
    public final void drawVerticalLine(View view, Canvas canvas) {
        Point start = new Point((int) (view.getX()+(view.getWidth()/2)), (int) view.getY());
        canvas.drawLine(start.x, start.y, start.x, start.y - connectorSpacing, linePaint);
    }

    /**
     * Compound names draw their curve first and then the horizontal line, recursing one level.
     */
    public final void drawConnector(View view, String connector, Canvas canvas) {  
        switch(connector) {  
            case "left_horizontal":
                drawConnector(view, "left", canvas);
                drawConnector(view, "horizontal", canvas);
                break;
            case "right_horizontal":
                drawConnector(view, "right", canvas);
                drawConnector(view, "horizontal", canvas);
                break;
            // Runs at mid-depth of the gap below, from one gap left of the view (the right edge of
            // the left neighbour) to the view's right edge.
            case "horizontal":
                // draw a horizontal line from left to right
                canvas.drawLine(view.getX()-connectorSpacing, view.getY() + view.getHeight() + (connectorSpacing>>1), view.getX() + view.getWidth(), view.getY() + view.getHeight() + (connectorSpacing>>1), linePaint);
                break;  
            case "right":
                {  
                    float centerX = view.getX() + (view.getWidth()>>1);  
                    float bottomY = view.getY() + view.getHeight();  
                    RectF rightOval = new RectF(centerX - (connectorSpacing>>1), 
                        bottomY,   
                        centerX, 
                        bottomY + (connectorSpacing>>1));  
                    Path path = new Path();  
                    // Start from the bottom center and draw the circular curve  
                    path.moveTo(view.getX() + (view.getWidth()>>1), view.getY() + view.getHeight());
                    // arcTo first joins the current point to the arc start, at angle 0 of the 8dp
                    // box at 16dp spacing. It then sweeps 90° clockwise to the box bottom, half a
                    // gap below, where the line left begins.
                    path.arcTo(rightOval, 0, 90); // right curve  
                    // Draw line from the end of the arc to the left child's top right corner  
                    path.lineTo(view.getX() - connectorSpacing, view.getY() + view.getHeight() + (connectorSpacing>>1));  
                      
                    canvas.drawPath(path, linePaint);  
                }  
                break;  
            case "left": 
                {  
                    float centerX = view.getX() + (view.getWidth()>>1);  
                    float bottomY = view.getY() + view.getHeight() + (connectorSpacing>>1);  

                    RectF leftOval = new RectF(centerX,   
                        bottomY,   
                        centerX + (connectorSpacing>>1), 
                        bottomY + connectorSpacing);  

                    Path path = new Path();  
                    path.moveTo(view.getX() + view.getWidth(), view.getY() +view.getHeight() + (connectorSpacing>>1));  
                    path.lineTo(centerX + (connectorSpacing>>1), bottomY);
                    // The box is half a gap wide and a full gap tall. The arc starts at its top
                    // middle and sweeps 90° anticlockwise, ending at the centre x one full gap
                    // below the view, which is the top of the next row.
                    path.arcTo(leftOval, -90, -90);   
                
                    canvas.drawPath(path, linePaint);  
                }  
                break;  
        }  
    } 

    /**
     * Each layout is as wide as its measured text, so every label stays on one line. The fixed
     * heading goes into titleLayout, and the title argument is shown in valueLayout.
     */
    public final void buildLayouts(String title) 
    {
        // Title layout
        TextPaint textPaint = new TextPaint();  
        textPaint.setAntiAlias(true);  
        textPaint.setTextSize(ViewUtils.dpToPxInt(14)); // Set text size  
        textPaint.setColor(Color.parseColor("#01b768"));

        String titleText = "Tap a step to edit the Walk-Thru";
        int titleWidth = (int) textPaint.measureText(titleText);
        
        titleLayout = new StaticLayout(  
                titleText,  
                textPaint,  
                titleWidth,  
                Layout.Alignment.ALIGN_NORMAL,  
                1.0f, // Line spacing multiplier  
                0.0f, // Line spacing addition  
                false // Include font padding  
        );

        // Popup title layout
        String popupTitleText = "REVISION ID:";
        // A fresh TextPaint per layout, because a layout keeps the paint it was built with;
        // reusing one would restyle the earlier labels.
        textPaint = new TextPaint();  
        textPaint.setAntiAlias(true);  
        textPaint.setTextSize(ViewUtils.dpToPxInt(11)); // Set text size  
        textPaint.setColor(Color.parseColor("#466482"));
        int popupTitleWidth = (int) textPaint.measureText(popupTitleText);
        
        revisionLayout = new StaticLayout(  
                popupTitleText,     
                textPaint,  
                popupTitleWidth,   
                Layout.Alignment.ALIGN_NORMAL,  
                1.0f, // Line spacing multiplier  
                0.0f, // Line spacing addition  
                false // Include font padding  
        );

        // Value
        textPaint = new TextPaint();  
        textPaint.setAntiAlias(true);  
        textPaint.setTextSize(ViewUtils.dpToPxInt(15)); // Set text size  
        textPaint.setColor(Color.parseColor("#202225"));
        int valueWidth = (int) textPaint.measureText(title);
        
        valueLayout = new StaticLayout(  
                title,     
                textPaint,  
                valueWidth,   
                Layout.Alignment.ALIGN_NORMAL,  
                1.0f, // Line spacing multiplier  
                0.0f, // Line spacing addition  
                false // Include font padding  
        );

        // Yes label
        textPaint = new TextPaint();  
        textPaint.setAntiAlias(true);  
        textPaint.setTextSize(ViewUtils.dpToPxInt(10)); // Set text size  
        textPaint.setColor(Color.parseColor("#ff9634"));
        int yesWidth = (int) textPaint.measureText("YES");
        
        yesLayout = new StaticLayout(  
                "YES",     
                textPaint,  
                yesWidth,   
                Layout.Alignment.ALIGN_NORMAL,  
                1.0f, // Line spacing multiplier  
                0.0f, // Line spacing addition  
                false // Include font padding  
        );
    }

    /**
     * Stub from the left edge at verticalOffset, leftward by one gap into the space before the
     * left neighbour.
     */
    public final void drawHorizontalLine(View view, Canvas canvas) {
        Point start = new Point((int) view.getX(), (int) (view.getY() + verticalOffset));
        canvas.drawLine(start.x, start.y, start.x - connectorSpacing, start.y, linePaint);
    }

    /**
     * Replaces only the heading text, with the same styling as buildLayouts. It does not set
     * hasTitle, so it shows only when a title was given at construction.
     */
    public void setTitleText(String title) {
        TextPaint textPaint = new TextPaint();  
        textPaint.setAntiAlias(true);  
        textPaint.setTextSize(ViewUtils.dpToPxInt(14)); // Set text size  
        textPaint.setColor(Color.parseColor("#01b768"));
        int titleWidth = (int) textPaint.measureText(title);
        
        titleLayout = new StaticLayout(  
                title,  
                textPaint,  
                titleWidth,  
                Layout.Alignment.ALIGN_NORMAL,  
                1.0f, // Line spacing multiplier  
                0.0f, // Line spacing addition  
                false // Include font padding  
        );
    }

    /**
     * The line enters from one gap left of the view at verticalOffset and turns down at the
     * centre. It ends 16dp above the bottom, where "YES" is drawn starting 8dp left of centre.
     */
    public final void drawDoneCurve(View view, Canvas canvas) {
        Path path = new Path();  
        // Start left of the view at the connector height  
        path.moveTo(view.getX() - connectorSpacing, view.getY() + verticalOffset); 
        path.lineTo(view.getX() + (view.getWidth()>>1) - (connectorSpacing>>1), view.getY() + verticalOffset); 
        // Curve down towards the horizontal center
        float centerX = view.getX() + (view.getWidth()>>1);  
        float bottomY = view.getY() + verticalOffset;  
        float radius = (connectorSpacing>>1); 
        // Define the bounding box for the arc  
        float left = centerX - radius;  
        float top = bottomY;  
        float right = centerX; 
        float bottom = bottomY + radius;  
        RectF rightArc = new RectF(left, top, right, bottom);  
          
        // Quarter arc from the top to the right side of the box   
        path.arcTo(rightArc, -90, 90);
        path.lineTo(view.getX() + (view.getWidth()>>1), view.getY() + view.getHeight() - ViewUtils.dpToPxInt(16)); 

        // Draw the path  
        canvas.drawPath(path, linePaint);

        // Draw the "YES" label at the end of the line
        canvas.save();  // Save the current state of the canvas  
        // Translate the canvas to the starting point  
        canvas.translate(view.getX() + (view.getWidth()>>1) - ViewUtils.dpToPxInt(8),  
                    view.getY() + view.getHeight() - ViewUtils.dpToPxInt(16));
        // Draw the static layout onto the canvas
        if(yesLayout!=null) yesLayout.draw(canvas);
        canvas.restore(); // Restore the canvas state
    }
}
