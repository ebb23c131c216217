/*
 * Custom Android view that draws a horizontal step tracker: a background bar, one cell per step,
 * separators, the total step count, a wider marker with a pointer for the current step, and a
 * close or dock button at the right end. setData stores the steps and calls updateView, which
 * sizes the cells, decides whether labels overlap, and rebuilds cellRects and cellStates. It then
 * either animates the marker to the new step or places it directly. onDraw reads that shared state
 * in a fixed order, so the marker and pointer are painted over the cells. A nonzero status
 * switches the cell and marker colors from the green and mint palette to the pink, raspberry and
 * rose palette.
 */
package app.overlay;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import app.model.Step;

import java.util.ArrayList;
import java.util.List;

public class ProgressTracker extends View {

    /**
     * Sizes are converted from dp to pixels once, when the class loads.
     */
    public static final int STEP_SPACING = ViewUtils.dpToPxInt(12);

    public static final int CURRENT_STEP_WIDTH = ViewUtils.dpToPxInt(34);
    public static final int TRACK_HEIGHT = ViewUtils.dpToPxInt(20);
    public static final int SEPARATOR_HEIGHT = ViewUtils.dpToPxInt(10);
    public static final int POINTER_HEIGHT = ViewUtils.dpToPxInt(7);
    public static final int DOCKED_BUTTON_HEIGHT = ViewUtils.dpToPxInt(16);

    public static final int TEXT_SIZE = ViewUtils.dpToPxInt(15);
    public static final int DOCKED_WIDTH = ViewUtils.dpToPxInt(50);

    /**
     * status holds the edited step count from setData; only whether it is above zero is checked.
     */
    public int stepCount;
    public int currentStep;
    /**
     * -1 means no step has been shown yet, so the next updateView places the marker without
     * animating it.
     */
    public int previousStep;
    public boolean collapsed;
    public int top;
    public int sideMargin = 0;

    /**
     * Raw list of Step objects indexed like the cells; null is allowed and turns off per-step
     * markers, separators and states.
     */
    public List steps;

    public float separatorStartY;
    /**
     * Width of a regular cell, recomputed in updateView; cellStartX is where the first cell begins
     * and moves left while overflow scrolling is animated.
     */
    public float cellWidth;
    public float cellStartX = 0.0F;
    public float currentStepStartX;
    /**
     * -1 until buildCells measures it once while labels overlap.
     */
    public float overflowWidth;
    public boolean labelOverlaps;

    /**
     * Parallel lists with one entry per built cell; cellStates is filled only when steps is not
     * null, so it can be shorter than cellRects.
     */
    public ArrayList cellRects = new ArrayList<>();
    public ArrayList cellStates = new ArrayList<>();

    public Boolean highlightFirst = false;
    public Boolean bottomPlacement = true;

    public Paint pointerPaint;
    public Paint activePaint;
    public Paint separatorPaint;

    public Paint textPaint;
    public Paint completedPaint;
    public Paint skippedPaint;
    public Paint flagPaint;
    public Paint trackPaint;
    public BitmapHolder closeIcon = new BitmapHolder();
    public BitmapHolder dockedCloseIcon = new BitmapHolder();
    public int status;

    private int getScreenWidth() {
        try {
            return ViewUtils.getDisplaySize().x;
        } catch (Exception e) {
            Logger.error("Could not get screen width: " + e.getLocalizedMessage());
        }
        return 0;
    }

    /**
     * Sets trackPaint for one cell: states 0 to 3 each map to a pink-family color when status is
     * above zero, and any other state leaves the previous color in place. Without edits, every
     * cell is green whatever its state.
     */
    private void setCellColor(int state) {
        if (trackPaint == null) {
            return;
        }
        String color;

        if (status > 0) {
            switch (state) {
                case 0: {
                    color = Theme.COLOR_MUTED_PINK;
                    break;
                }
                case 1: {
                    color = Theme.COLOR_RASPBERRY;
                    break;
                }
                case 2:
                case 3: {
                    color = Theme.COLOR_ROSE;
                    break;
                }
                default: {
                    return;
                }
            }
        } else {
            color = Theme.COLOR_GREEN;
        }

        trackPaint.setColor(Color.parseColor(color));
    }

    /**
     * The color depends on the current cell's state when status is above zero. Otherwise it
     * depends on the current Step: yellow when completed, dark gray for step type four, mint
     * otherwise. It returns without changing the paint when steps is null or the index is past its
     * end.
     */
    private void setCurrentStepColor(Paint paint) {
        if (paint == null) {
            return;
        }

        try {
            String color;
            if (status > 0 && currentStep < cellStates.size()) {
                int state = (int) cellStates.get(currentStep);
                switch (state) {
                    case 0: {
                        color = Theme.COLOR_PLUM;
                        break;
                    }
                    case 1: {
                        color = Theme.COLOR_RASPBERRY;
                        break;
                    }
                    case 2:
                    case 3: {
                        color = Theme.COLOR_ROSE;
                        break;
                    }
                    default: {
                        return;
                    }
                }

            } else {
                if (steps == null || currentStep >= steps.size()) {
                    return;
                }

                if (((Step) steps.get(currentStep)).isCompleted()) {
                    color = Theme.COLOR_YELLOW;
                } else if (((Step) steps.get(currentStep)).isStepTypeFour()) {
                    paint.setColor(Color.DKGRAY);
                    return;
                } else {
                    color = Theme.COLOR_MINT;
                }
            }

            paint.setColor(Color.parseColor(color));
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Moves the marker from its current x to the current cell's center minus half the marker width
     * over 500 ms. When labels overlap, it also slides every cell left by overflowWidth divided by
     * stepCount minus one on each step change. For example, an overflowWidth of 90 with 10 steps
     * shifts the cells by 10 px.
     */
    public final void animateCurrentStep() {
        try {
            PropertyValuesHolder currentStepStartXHolder =
                PropertyValuesHolder.ofFloat(
                "currentStepStartX",
                currentStepStartX,
                ((RectF) cellRects.get(currentStep)).centerX() - (CURRENT_STEP_WIDTH / 2));

            float previousCellStartX = cellStartX;
            PropertyValuesHolder cellStartXHolder =
                PropertyValuesHolder.ofFloat(
                "cellStartX",
                previousCellStartX,
                previousCellStartX - (overflowWidth / (stepCount - 1)));

            ValueAnimator animator = new ValueAnimator();
            if (labelOverlaps) {
                animator.setValues(currentStepStartXHolder, cellStartXHolder);
            } else {
                animator.setValues(currentStepStartXHolder);
            }
            animator.setDuration(500);

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Cells must be rebuilt on every frame because their positions derive from the
                    // animated cellStartX.
                    if (labelOverlaps) {
                        cellStartX = (float) animation.getAnimatedValue("cellStartX");
                        buildCells();
                    }
                    currentStepStartX = (float) animation.getAnimatedValue("currentStepStartX");
                    invalidate();
                }
            });

            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    setCurrentStepColor(activePaint);
                    invalidate();
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    if (activePaint != null
                        && trackPaint != null
                        && currentStep < cellStates.size()) {
                        if ((int) cellStates.get(currentStep) == 0) {
                            activePaint.setColor(trackPaint.getColor());
                        }
                    }
                }
            });

            animator.start();
        } catch (Exception e) {
            Logger.error("Could not init progress tracker animations: " + e.getLocalizedMessage());
        }
    }

    public final void initTrackPaint() {
        trackPaint = new Paint();
        trackPaint.setStyle(Paint.Style.FILL);
        trackPaint.setAntiAlias(true);
        trackPaint.setStrokeWidth(1);
    }

    /**
     * Draws a short separator at the left edge of each cell that qualifies. It also always draws a
     * full-height line at the right edge of the last cell.
     */
    public final void drawSeparators(Canvas canvas) {
        try {
            int index = 0;
            while (index < cellRects.size()) {
                if (isSeparatorVisible(index)) {
                    float left = ((RectF) cellRects.get(index)).left;
                    canvas.drawLine(left, separatorStartY, left, separatorStartY + SEPARATOR_HEIGHT, separatorPaint);
                }

                if (index == cellRects.size() - 1) {
                    float right = ((RectF) cellRects.get(index)).right;
                    canvas.drawLine(right, top, right, top + TRACK_HEIGHT, separatorPaint);
                }

                index++;
            }
        } catch (Exception e) {
            Logger.error("Draw progress tracker separator error: " + e.getLocalizedMessage());
        }
    }

    public final void initActivePaint() {
        activePaint = new Paint();
        activePaint.setStyle(Paint.Style.FILL);
        activePaint.setAntiAlias(true);
        activePaint.setStrokeWidth(1);
        activePaint.setColor(Color.parseColor(Theme.COLOR_MINT));
    }

    /**
     * Draws the total step count centered in the last cell, or in the right-edge box from
     * getDockedBounds when labels overlap, which also paints that box.
     */
    public final void drawStepCount(Canvas canvas) {
        String number = Integer.toString(stepCount);
        RectF cell = labelOverlaps ? getDockedBounds(canvas) : (RectF) cellRects.get(cellRects.size() - 1);

        canvas.drawText(number, cell.centerX(), getTextBaseline(cell), textPaint);
    }

    public final void initPointerPaint() {
        pointerPaint = new Paint();
        pointerPaint.setStyle(Paint.Style.FILL);
        pointerPaint.setAntiAlias(true);
        pointerPaint.setStrokeWidth(1);
        pointerPaint.setColor(Color.parseColor(Theme.COLOR_MINT));

        // Applies a shadow to the pointer paint here; drawPointer later resets it to a smaller,
        // downward offset shadow.
        applyShadow(pointerPaint, 5f, 0f, 0f);
    }

    public final void initPaints() {
        initTrackPaint();
        initPointerPaint();
        initActivePaint();
        initSeparatorPaint();
        initTextPaints();
    }

    public final void initSeparatorPaint() {
        separatorPaint = new Paint();
        separatorPaint.setColor(Color.parseColor(Theme.COLOR_WHITE));
        separatorPaint.setStyle(Paint.Style.STROKE);
        separatorPaint.setStrokeWidth(1);
    }

    public final void initTextPaints() {
        textPaint = new Paint();
        textPaint.setColor(Color.parseColor(Theme.COLOR_WHITE));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(TEXT_SIZE);
        textPaint.setTextAlign(Paint.Align.CENTER);

        completedPaint = new Paint();
        completedPaint.setColor(Color.parseColor(Theme.COLOR_MINT));
        completedPaint.setStyle(Paint.Style.FILL);
        completedPaint.setTextSize(TEXT_SIZE);
        completedPaint.setTextAlign(Paint.Align.CENTER);

        skippedPaint = new Paint();
        skippedPaint.setColor(Color.parseColor(Theme.COLOR_MINT));
        skippedPaint.setStyle(Paint.Style.FILL);
        skippedPaint.setTextSize(TEXT_SIZE);
        skippedPaint.setTextAlign(Paint.Align.CENTER);

        flagPaint = new Paint();
        flagPaint.setColor(Color.parseColor(Theme.COLOR_NAVY));
        flagPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Uses -1 sentinels for the marker x, the overflow width and the previous step, and puts the
     * first cell back at the side margin.
     */
    public void reset() {
        currentStepStartX = -1f;
        cellStartX = sideMargin;
        overflowWidth = -1f;
        previousStep = -1;
        labelOverlaps = false;
    }

    public final void updateCurrentStepStartX() {
        try {
            // On the first step with cells narrower than the marker, centering would give a
            // negative x. For example, a 20 px cell and a 102 px marker give 10 - 51 = -41, so the
            // marker is pinned at 0 instead.
            if (currentStep == 0 && cellWidth < CURRENT_STEP_WIDTH) {
                currentStepStartX = 0.0f;
            } else {
                // CURRENT_STEP_WIDTH / 2 is integer division, so an odd marker width rounds the
                // offset down.
                currentStepStartX = ((RectF) cellRects.get(currentStep)).centerX() - (CURRENT_STEP_WIDTH / 2);
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    public void expand() {
        collapsed = false;
        invalidate();
    }

    /**
     * Lays cells out left to right from cellStartX, widening the current cell to
     * CURRENT_STEP_WIDTH when labels overlap and clamping right edges to the screen width. When
     * both a step and its predecessor are edited, the step starts 1 px later.
     */
    public final void buildCells() {
        try {
            cellRects.clear();
            cellStates.clear();

            int screenWidth = getScreenWidth();
            float cellStartX = this.cellStartX;
            int index = 0;
            while (index < stepCount) {
                // The local cellStartX shadows the field and advances to each cell's end. The end
                // is computed before the 1 px shift below, so a connected cell becomes 1 px
                // narrower, leaving a gap, rather than moving right.
                float cellEndX = cellStartX + (labelOverlaps && index == currentStep ? CURRENT_STEP_WIDTH : cellWidth);
                if (cellEndX > screenWidth) {
                    cellEndX = screenWidth;
                }

                if (isConnectedToPrevious(index)) {
                    cellStartX = cellStartX + 1.0f;
                }

                RectF cell = new RectF(cellStartX, top, cellEndX, top + TRACK_HEIGHT);
                cellRects.add(cell);

                if (steps != null) {
                    // If steps holds fewer entries than stepCount, get throws; the catch logs it
                    // and the cells built so far remain.
                    cellStates.add(((Step) steps.get(index)).getState());
                }

                index++;
                cellStartX = cellEndX;
            }

            if (labelOverlaps && overflowWidth == -1.0f) {
                // After the loop, cellStartX is the last cell's end, so this records how far that
                // end lies from the screen edge; the measurement is taken only once while the -1
                // sentinel is in place.
                overflowWidth = cellStartX - getScreenWidth();
            }
        } catch (Exception e) {
            Logger.error("Could not update progress tracker cells data: " + e.getLocalizedMessage());
        }
    }

    public final void updateView() {
        try {
            collapsed = false;
            // All operands are ints, so the width is truncated before it is stored as a float. For
            // example, a 1080 px screen, a 150 px dock and 8 steps give 930 / 8 = 116. A stepCount
            // of 0 throws ArithmeticException, which is caught and logged.
            cellWidth = (getScreenWidth() - DOCKED_WIDTH - (sideMargin * 2)) / stepCount;

            // Order matters: the overlap check compares the label width with cellWidth, and
            // buildCells widens the current cell only when overlap was detected.
            checkLabelOverlap();
            buildCells();

            if (previousStep == -1) {
                previousStep = currentStep;
            }

            if (previousStep != currentStep) {
                animateCurrentStep();

                previousStep = currentStep;
            } else {
                setCurrentStepColor(activePaint);
                updateCurrentStepStartX();
            }
        } catch (Exception e) {
            Logger.error("Could not update progress tracker view: " + e.getLocalizedMessage());
        }
    }

    public final int getTextBaseline(RectF cell) {
        // ascent is negative, so the sum is usually negative. For example, ascent -14 and descent
        // 4 give -10, and the baseline lands at centerY + 5, which centers the glyphs vertically.
        float textHeight = (textPaint != null ? textPaint.descent() : 0) + (textPaint != null ? textPaint.ascent() : 0);
        return (int)((cell.centerY() - (textHeight / 2)));
    }

    public void toggleCollapsed() {
        collapsed = !collapsed;
        invalidate();
    }

    public final void drawCells(Canvas canvas) {
        try {
            if (completedPaint != null) {
                // The completed and skipped colors are reset on every draw because
                // drawCurrentStepNumber may switch completedPaint to mint.
                completedPaint.setColor(Color.parseColor(Theme.COLOR_YELLOW));
            }

            if (skippedPaint != null) {
                skippedPaint.setColor(Color.DKGRAY);
            }

            int markerRadius = ViewUtils.dpToPxInt(5);
            int index = 0;
            while (index < stepCount) {
                if (index < cellStates.size()) {
                    // trackPaint is shared and recolored per cell, so after the loop it holds the
                    // last cell's color; drawTrack resets it at the start of the next frame.
                    setCellColor((int) cellStates.get(index));
                }

                RectF cell = (RectF) cellRects.get(index);

                Paint paint;
                if (index == currentStep) {
                    paint = activePaint;
                } else {
                    paint = trackPaint;
                    if (paint != null) {
                        // Removes any shadow from the shared track paint so regular cells are
                        // drawn flat.
                        paint.clearShadowLayer();
                    }
                }

                if (highlightFirst && index == 0) {
                    drawRoundedBackground(canvas, paint, cell.left);
                }

                canvas.drawRect(cell, paint);

                if (index != currentStep && steps != null && ((Step) steps.get(index)).isCompleted()) {
                    // The dot radius is 5 dp, or the cell width if the cell is narrower than that,
                    // so dots in very narrow cells are limited by the cell width.
                    canvas.drawCircle(cell.centerX(), cell.centerY(), markerRadius < cell.width() ? markerRadius : cell.width(), completedPaint);
                }

                if (index != currentStep && steps != null && ((Step) steps.get(index)).isStepTypeFour()) {
                    canvas.drawCircle(cell.centerX(), cell.centerY(), markerRadius < cell.width() ? markerRadius : cell.width(), skippedPaint);
                }

                if (index != currentStep && steps != null && ((Step) steps.get(index)).isAutomationAvailable()) {
                    // Right-pointing triangle marking steps with automation available: it runs
                    // from a point above and left of center to a point right of center, then below
                    // and left.
                    Path path = new Path();
                    path.setFillType(Path.FillType.EVEN_ODD);
                    path.moveTo(cell.centerX() - markerRadius / 2, cell.centerY() - markerRadius);
                    path.lineTo(cell.centerX() + markerRadius, cell.centerY());
                    path.lineTo(cell.centerX() - markerRadius / 2, cell.centerY() + markerRadius);
                    path.lineTo(cell.centerX() - markerRadius / 2, cell.centerY() - markerRadius);
                    path.close();
                    canvas.drawPath(path, flagPaint);
                }

                index++;
            }

            if (trackPaint != null) {
                // The button paint is a copy, so darkening it leaves trackPaint untouched.
                Paint buttonPaint = new Paint(trackPaint);
                buttonPaint.setColor(ViewUtils.darkenColor(trackPaint.getColor(), 0.9f));

                int screenWidth = getScreenWidth();
                drawRoundedBackground(canvas, buttonPaint, screenWidth - sideMargin);

                drawCloseButton(canvas, buttonPaint);
            }
        } catch (Exception e) {
            Logger.error("Draw progress tracker cells error: " + e.getLocalizedMessage());
        }
    }

    /**
     * Triangle hanging POINTER_HEIGHT below the track, spanning the marker's width with its apex
     * under the marker's center.
     */
    public final void drawPointer(Canvas canvas, float currentStepStartX, float currentStepEndX) {
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);

        float pointerEndY = this.top + TRACK_HEIGHT + POINTER_HEIGHT;
        path.moveTo(currentStepStartX, this.top + TRACK_HEIGHT);
        path.lineTo(
            currentStepStartX + (CURRENT_STEP_WIDTH / 2), pointerEndY);
        path.lineTo(currentStepEndX, this.top + TRACK_HEIGHT);
        path.lineTo(currentStepStartX, this.top + TRACK_HEIGHT);
        path.close();

        Paint paint = pointerPaint;

        if (paint != null) {
            applyShadow(paint, 2f, 0f, 2f);
            canvas.drawPath(path, paint);
        }
    }

    public final void drawDockedButton(Canvas canvas, float startPoint, float endPoint, Paint buttonPaint) {
        try {
            Path path = new Path();
            path.setFillType(Path.FillType.EVEN_ODD);

            path.moveTo(startPoint, top + TRACK_HEIGHT);
            float controlPointY = top + TRACK_HEIGHT + DOCKED_BUTTON_HEIGHT;
            float controlPointX = startPoint + (DOCKED_WIDTH / 2);
            // The first control point equals the start, and the second sits DOCKED_BUTTON_HEIGHT
            // below the track at the button's middle, giving a tab that bulges under the track.
            path.cubicTo(startPoint, top + TRACK_HEIGHT, controlPointX, controlPointY, endPoint, top + TRACK_HEIGHT);
            path.lineTo(startPoint, top + TRACK_HEIGHT);
            path.close();

            applyShadow(buttonPaint, 2f, 0f, 2f);
            canvas.drawPath(path, buttonPaint);
        }
        catch(Exception e) {
            Logger.error("drawDockedButton failed " + e.getMessage());
        }
    }

    public final void drawCloseButton(Canvas canvas, Paint paint) {
        try {
            RectF buttonRect = new RectF(
                getScreenWidth() - sideMargin - DOCKED_WIDTH,
                top,
                getScreenWidth() - sideMargin,
                top + TRACK_HEIGHT);

            canvas.drawRect(buttonRect, paint);

            RectF iconRect;
            BitmapHolder holder;
            // Bottom placement draws the tab under the track and uses the downward icon holder.
            // Otherwise the icon sits inside the track using closeIcon.
            if (bottomPlacement) {
                float dockedLeft = getScreenWidth() - sideMargin - DOCKED_WIDTH + ViewUtils.dpToPxInt(18);
                iconRect =  new RectF(
                    dockedLeft,
                    TRACK_HEIGHT / 3,
                    dockedLeft + ViewUtils.dpToPxInt(16),
                    TRACK_HEIGHT / 3 + ViewUtils.dpToPxInt(16));
                drawDockedButton(canvas, getScreenWidth() - sideMargin - DOCKED_WIDTH, getScreenWidth() - sideMargin, paint);
                holder = dockedCloseIcon;
            } else {
                float left = getScreenWidth() - sideMargin - DOCKED_WIDTH + ViewUtils.dpToPxInt(22);
                iconRect =  new RectF(
                        left,
                        TRACK_HEIGHT / 5,
                        left + ViewUtils.dpToPxInt(14),
                        TRACK_HEIGHT / 5 + ViewUtils.dpToPxInt(14));
                holder = closeIcon;
            }

            // The bitmap arrives asynchronously through init's targets, so until it loads only the
            // button background is drawn.
            Bitmap icon = holder.getBitmap();
            if (icon != null) {
                canvas.drawBitmap(icon, null, iconRect, paint);
            }
        } catch (Exception e) {
            Logger.error("Failed creating close circle. message: %s. ", e.getMessage());
        }
    }

    /**
     * getStartX, getEndX, getStartY and getEndY bound the close button area at the right end; the
     * bottom edge includes the tab height when bottomPlacement is true.
     */
    public int getEndX() {
        return getScreenWidth() - sideMargin;
    }

    public int getEndY() {
        return bottomPlacement ? top + TRACK_HEIGHT + DOCKED_BUTTON_HEIGHT : top + TRACK_HEIGHT;
    }

    public int getStartX() {
        return getScreenWidth() - sideMargin - DOCKED_WIDTH;
    }

    public int getStartY() {
        return top;
    }

    public final void drawRoundedBackground(Canvas canvas, Paint paint, float startX) {
        if (paint == null) {
            return;
        }

        // Fixed 50 px wide pill centered on startX, as tall as the track.
        RectF button = new RectF(
            startX - 25f,
            top,
            startX + 25f,
            top + TRACK_HEIGHT);

        canvas.drawRoundRect(button, 90f, 90f, paint);
    }

    public final void applyShadow(Paint paint, float radius, float dx, float dy) {
        // Semi-transparent black shadow; the view is switched to a hardware layer with this paint
        // each time a shadow is applied.
        int shadowColor = Color.parseColor("#80000000");
        paint.setShadowLayer(radius, dx, dy, shadowColor);
        setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }

    public void setData(PromotionSnapshot promotionSnapshot) {
        try {
            stepCount = promotionSnapshot.getStepCount();
            currentStep = promotionSnapshot.getCurrentStepIndex();
            steps = promotionSnapshot.getSteps();
            // The edited step count only acts as a switch, above zero versus zero, between the two
            // color palettes.
            status = promotionSnapshot.getEditedStepCount();

            updateView();
        } catch (Exception e) {
            Logger.error("Could not update progress tracker data: " + e.getLocalizedMessage());
        }
    }

    public final boolean isSeparatorVisible(int index) {
        boolean result = false;

        try {
            // No separator is drawn before the first cell, at the current cell's left edge, or at
            // the next cell's left edge. Pairs that include an edited step get no separator
            // either.
            if (index != 0 && index != currentStep && index != currentStep + 1) {
                result = steps != null && !((Step) steps.get(index)).isEdited() && !((Step) steps.get(index - 1)).isEdited();
            }
        } catch (Exception e) {
            Logger.error("Draw progress tracker separator error: " + e.getLocalizedMessage());
        }

        return result;
    }

    /**
     * Switches between full-width bottom placement with no margin and an inset layout with a 20 dp
     * margin and a highlighted first cell. cellStartX is reset before updateView so the cells are
     * rebuilt from the new margin.
     */
    public void toggleDocked() {
        if (sideMargin == 0) {
            sideMargin = ViewUtils.dpToPxInt(20);
            bottomPlacement = false;
            highlightFirst = true;
        } else {
            sideMargin = 0;
            bottomPlacement = true;
            highlightFirst = false;
        }

        cellStartX = sideMargin;
        updateView();
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With no steps nothing is drawn. The current step is drawn last so that its marker,
        // pointer and number sit on top of the cells and separators.
        if (stepCount > 0) {
            drawTrack(canvas);
            drawCells(canvas);
            drawSeparators(canvas);
            drawStepCount(canvas);
            drawCurrentStep(canvas);
        }
    }

    public ProgressTracker(Context context) {
        super(context);
        init();
    }

    public final void drawTrack(Canvas canvas) {
        if (trackPaint == null) {
            return;
        }

        // Resets the base color every frame because drawCells leaves trackPaint set to the last
        // cell's color.
        String color = status > 0 ? Theme.COLOR_MUTED_PINK : Theme.COLOR_GREEN;

        trackPaint.setColor(Color.parseColor(color));
        applyShadow(trackPaint, 1f, 0f, 0f);

        canvas.drawRect(new RectF(sideMargin, top, getScreenWidth() - sideMargin, top + TRACK_HEIGHT), trackPaint);
    }

    /**
     * True only when both this step and the one before it are edited; buildCells uses this to
     * separate their cells by 1 px.
     */
    public final boolean isConnectedToPrevious(int index) {
        return index > 0 && steps != null && ((Step) steps.get(index - 1)).isEdited() && ((Step) steps.get(index)).isEdited();
    }

    public final void checkLabelOverlap() {
        labelOverlaps = false;
        try {
            int occupiedWidth = (stepCount - 1) * STEP_SPACING;
            // For example, at a density of 3, 30 steps need 29 × 36 + 102 = 1146 px, which exceeds
            // a 1080 px screen. Overlap is also flagged when the width of the step-count text
            // exceeds a cell minus 2 px.
            boolean hasOverlap = occupiedWidth + CURRENT_STEP_WIDTH > getScreenWidth();

            float textLengthInPixels = (textPaint != null ? textPaint.measureText(Integer.toString(stepCount)) : 0);

            hasOverlap = hasOverlap || textLengthInPixels > cellWidth - 2;
            labelOverlaps = hasOverlap;
        } catch (Exception e) {
            Logger.error("Could not get progress tracker overlay data: " + e.getLocalizedMessage());
            labelOverlaps = false;
        }
    }

    public final void drawCurrentStepNumber(Canvas canvas)
    {
        try {
            // The label is 1-based and centered on the marker's animated x rather than the cell's
            // center, so it travels with the marker.
            String number = Integer.toString(currentStep + 1);

            if (cellRects != null && currentStep < cellRects.size()) {
                RectF cell = (RectF)cellRects.get(currentStep);
                float textX = currentStepStartX + (CURRENT_STEP_WIDTH / 2);
                float textY = getTextBaseline(cell);
                Paint paint = textPaint;

                if (steps != null && ((Step) steps.get(currentStep)).isCompleted() && completedPaint != null) {
                    if (status > 0 && currentStep < cellStates.size()) {
                        completedPaint.setColor(Color.parseColor(Theme.COLOR_YELLOW));
                    } else {
                        completedPaint.setColor(Color.parseColor(Theme.COLOR_MINT));
                    }
                    paint = completedPaint;
                }

                canvas.drawText(number, textX, textY, paint);
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Requests both close icons from the image cache; each target stores its bitmap in its own
     * holder when the callback delivers one. It then places the track at y 0 and applies reset's
     * sentinels.
     */
    public final void init() {
        initPaints();
        BitmapTarget imageTarget = new BitmapTarget(closeIcon) {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                BitmapHolder holder = (BitmapHolder)getTarget();
                if (holder != null) {
                    holder.setBitmap(bitmap);
                }
            }
        };
        ImageCache.getInstance().loadImage(CampaignKeys.dockUpPath, imageTarget);

        BitmapTarget downImageTarget = new BitmapTarget(dockedCloseIcon) {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                BitmapHolder holder = (BitmapHolder)getTarget();
                if (holder != null) {
                    holder.setBitmap(bitmap);
                }
            }
        };
        ImageCache.getInstance().loadImage(CampaignKeys.dockDownPath, downImageTarget);

        top = 0;
        separatorStartY = ViewUtils.dpToPxInt(5);
        reset();
    }

    public final void drawCurrentStep(Canvas canvas) {
        setCurrentStepColor(pointerPaint);

        // Before the first updateView, currentStepStartX is still -1, so the marker starts just
        // off the left edge.
        float currentStepEndX = currentStepStartX + CURRENT_STEP_WIDTH;

        canvas.drawRect(currentStepStartX, top, currentStepStartX + CURRENT_STEP_WIDTH, top + TRACK_HEIGHT, pointerPaint);

        drawPointer(canvas, currentStepStartX, currentStepEndX);

        if (!collapsed) {
            drawCurrentStepNumber(canvas);
        }
    }

    /**
     * Reserves the rightmost marker-width box of the screen for the step count. It also paints
     * that box plum or mint as a side effect, changing pointerPaint's color until drawCurrentStep
     * sets it again.
     */
    public final RectF getDockedBounds(Canvas canvas) {
        Paint paint = pointerPaint;
        int screenWidth = getScreenWidth();
        RectF result = new RectF(screenWidth - CURRENT_STEP_WIDTH, top, screenWidth, top + TRACK_HEIGHT);
        if (paint == null) {
            return result;
        }

        paint.setColor(Color.parseColor(status > 0 ? Theme.COLOR_PLUM : Theme.COLOR_MINT));
        canvas.drawRect(result, paint);

        return result;
    }
}
