package app.overlay;

import android.graphics.Point;

import app.model.Step;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Lays a step graph out on a grid of cells indexed [column][row]. A step's next or NO step goes
 * straight below it, its YES branch goes into a column to the right, and the cells between panels
 * hold line pieces.
 */
public class CampaignPageModel {

    public AlignmentConfig[][] cells;

    public HashMap positions;// step id -> Point

    /**
     * Holds step ids by [column][row] only while laying out. It is sized nodeCount by nodeCount
     * and set to null once overlaps are resolved.
     */
    public Integer[][] idGrid;

    public int rows;

    public int columns;

    public int nodeCount;


    /**
     * Any exception is logged and leaves the model partly built, so fields meant to be set after
     * the failing point can still be null or zero.
     */
    public CampaignPageModel(HashMap steps, Integer initialId, int placement,boolean presetTrigger){
        try{
            positions = new HashMap();
            nodeCount = steps.size();
            idGrid = new Integer[nodeCount][nodeCount];

            placeSteps(steps,initialId,0,0);

            resolveOverlaps(steps);

            // With idGrid null, moveStep, shiftParent and shiftAncestors do nothing from here on,
            // and findOpenColumn skips its occupancy checks.
            idGrid = null;

            //find num rows and cols
            int maxX = 0;
            // -1 means no type 5 step was seen, and since maxX starts at 0 it can never match.
            int maxTypeFiveX = -1;
            int maxY = 0;

            Iterator iter = positions.keySet().iterator();

            while(iter.hasNext()){

                Integer stepId = (Integer) iter.next();

                Point point = (Point)positions.get(stepId);

                if(point != null){
                    point.y += 1;//increase y to allow for the top row


                    if(point.x > maxX)
                        maxX = point.x;


                    if(point.y > maxY)
                        maxY = point.y;

                    Step step = (Step) steps.get(stepId);
                    if(step != null && step.getStepType() == 5){
                        if(point.x > maxTypeFiveX){
                            maxTypeFiveX = point.x;
                        }
                    }

                }

            }

            /*a type 5 step in the rightmost column needs an extra column for its line*/
            if(maxTypeFiveX == maxX)
                maxX = maxX + 1;

            /*because we are using lines positioned in cells we need an extra column*/
            columns = maxX + 1;

            // Example: panels up to x = 2 with a type 5 step at x = 2 give maxX 3 and 4 columns; a
            // lowest panel at shifted y = 5 gives 6 rows.
            rows = maxY + 1;

            cells = new AlignmentConfig[columns][rows];

            //add question panels to cells
            iter = positions.keySet().iterator();

            while(iter.hasNext()){

                Integer stepId = (Integer) iter.next();

                Step step = (Step) steps.get(stepId);

                Point point = (Point)positions.get(stepId);

                if(step != null && point != null){
                    // Type 7 steps show their node label text and carry its value. Other steps
                    // show their title, and a missing title shows as an empty string.
                    CampaignLinkResolver.ResolvedTarget activeNodeLabel =
                            step.getStepType() == 7 ? step.getPlacement() : null;
                    String displayLabel = activeNodeLabel != null ? activeNodeLabel.getText() : step.getStepText();

                    // The flag is set only for the cell at (0, 1), where the initial step starts
                    // after the one-row shift.
                    cells[point.x][point.y] = new PanelSettings(step.getStepType(),
                            displayLabel != null ? displayLabel : "",
                            point.x == 0 && point.y == 1,
                            step.isHighlight(),
                            point,
                            step.getStepUuid(),placement,step.hasStartPoint(),activeNodeLabel != null ? activeNodeLabel.getValue() : null,presetTrigger,step.isTooltipStep());

                }

            }

            // Panels are numbered from 1 in row-major order, the same order getStepIds returns.
            // Every empty cell becomes a "blank" text value, so no cell is null when lines are
            // drawn.
            int offsetCellId = 1;

            for(int y = 0; y < rows; y++){

                for(int x = 0; x < columns; x++){

                    if(cells[x][y] != null){
                        ((PanelSettings) cells[x][y]).setStepIndex(offsetCellId);
                        offsetCellId++;
                    }
                    else{
                        cells[x][y] = new TextValue("blank");

                    }
                }

            }

            //connect questions with lines

            drawLines(steps,initialId);


        }
        catch(Exception e){
            Logger.log(e.getMessage());
        }
    }

    /**
     * Get the number of locations (number of rows times number of columns)
     * @return The number of locations
     */
    public int getLocationCount(){
        // Example: 4 columns by 3 rows give 12 locations, matching the toCellIndex range 0 to 11.
        return columns * rows;
    }

    public final int toCellIndex(int x, int y){
        // Row-major index; with 4 columns, (1, 2) maps to 9.
        return (y * columns) + x;
    }

    /**
     * Determine the next available column to place the step.
     * A column is taken if any row from y to maxY is occupied; in the first column checked a row is also
     * taken when the step to its left has destinations without a YES branch.
     *
     * @return The x-offset, or -1 if none was found
     */
    public final int findOpenColumn(int x, int y, int maxY, HashMap steps){

        try{

            // Only columns below nodeCount are tried, and running out returns -1. An index past
            // idGrid's bounds ends in the catch and also yields -1.
            int currentX = x;

            nextColumn:
            while(currentX < nodeCount){

                int currentY = y;

                while(currentY <= maxY){

                    // With idGrid null no column is ever taken, so x itself is returned.
                    if(idGrid != null && idGrid[currentX][currentY] != null){
                        currentX++;
                        continue nextColumn;
                    }

                    if(currentX == x && x > 0 && idGrid != null){
                        Integer value = idGrid[x - 1][currentY];

                        if(value != null){

                            Step currentStep = (Step)steps.get(value);

                            if(currentStep != null){

                                HashMap destinations = currentStep.getNextStepMap();
                                if(destinations != null && destinations.get("yes") == null){
                                    currentX++;
                                    continue nextColumn;
                                }

                            }

                        }
                    }

                    currentY++;
                }

                return currentX;

            }
        }
        catch(Exception e){
            Logger.log(e.getMessage());
        }


        return -1;

    }

    /**
     * Determine the length of the next/NO chain starting at a step, stopping at a step that is already placed.
     *
     * @param steps The step map
     * @param deeplyNestedId The first step of the chain
     * @param currentNumSteps The row the chain starts from
     * @return The chain length added to the starting row.
     */
    public final int measureBranchLength(HashMap steps, Integer deeplyNestedId, int currentNumSteps){

        int totalSteps = 0;

        // A null start returns 0 rather than currentNumSteps.
        if(deeplyNestedId == null)
            return totalSteps;

        try{

            Step step = (Step)steps.get(deeplyNestedId);

            totalSteps = 0;


            // Example: a YES chain of three unplaced steps measured from row 2 returns 5, the last
            // row the chain fills when it starts at row 3.
            while(step != null){

                totalSteps = totalSteps + 1;

                if((positions != null && positions.containsKey(step.getStepUuid()))){

                    //a step that is already placed is not counted
                    totalSteps = totalSteps - 1;
                    break;

                }


                if(step.getNextStepId() != null){
                    step = (Step)steps.get(step.getNextStepId());
                }
                else{

                    HashMap destinations = step.getNextStepMap();
                    if(destinations != null && destinations.get("no") != null){
                        step = (Step)steps.get(destinations.get("no"));
                    }
                    else
                        break;


                }

            }



        }
        catch(Exception e){
            Logger.log(e.getMessage());
        }


        return totalSteps + currentNumSteps;
    }

    /**
     * Get specific question panel's location point
     * @param id The step id
     * @return A Point() for with x,y locations
     */
    public Point getPosition(Integer id){

        return positions != null ? (Point)positions.get(id) : null;

    }

    /**
     * Retrieve a question panel
     * @param point The cell location
     * @return The panel at that location, or null
     */
    public PanelSettings getPanel(Point point){

        // Points past the last column or row, and cells holding line text, give null.
        if(cells != null && point != null && point.x < columns && point.y < rows){
            AlignmentConfig cell = cells[point.x][point.y];

            if(cell instanceof PanelSettings){
                return(PanelSettings)cell;
            }
        }

        return null;
    }

    /**
     * Mark the cells in the row above the target as a line running from the target to the source column.
     * @param from
     * @param to
     */
    public final void drawHorizontalLine(Point from,Point to){

        try{

            if(cells == null || to == null || from == null)
                return;

            // Only a target left of the source is drawn; otherwise nothing changes. Example: from
            // x = 3 to (1, 4) sets (1, 3) left, (2, 3) horizontal and (3, 3) right. setLine is
            // called on whatever cell is there, panel or text.
            if(to.x < from.x){

                cells[to.x][to.y - 1].setAlignment("left");

                for(int i = to.x + 1; i < from.x; i++){

                    cells[i][to.y - 1].setAlignment("horizontal");

                }

                cells[from.x][to.y - 1].setAlignment("right");

            }



        }
        catch(Exception e){
            Logger.log(e.getMessage());
        }
    }

    /**
     * Update question panel's location in the class grid and map.
     * @param previousLocation
     * @param newLocation
     */
    public final void moveStep(Point previousLocation,Point newLocation,Integer stepId){

        // Works only while idGrid exists, that is during construction. A copy of newLocation is
        // stored, so the caller's Point keeps its coordinates. The old cell is cleared before the
        // new one is written, and the new cell's previous id is overwritten.
        if(idGrid != null && positions != null){

            //mark grid position
            idGrid[previousLocation.x][previousLocation.y] = null;
            idGrid[newLocation.x][newLocation.y] = stepId;


            //mark position

            positions.put(stepId, new Point(newLocation));

        }
    }

    public void setPurpose(Integer stepId,int purposeId){

        try{

            // Every panel whose step id matches gets the purpose, not only the first.
            for(int x = 0; x < columns; x++){

                for(int y = 0; y < rows; y++){

                    if(cells != null && cells[x][y] != null && cells[x][y] instanceof PanelSettings && ((PanelSettings)cells[x][y]).getPriority().equals(stepId)){
                        ((PanelSettings)cells[x][y]).setType(purposeId);
                    }

                }

            }


        }
        catch(Exception e){
            Logger.log(e.getMessage());
        }

    }

    /**
     * Start at the left most question and work right and down to the rightmost question.
     * @param steps
     */
    public final void resolveOverlaps(HashMap steps){

        try{

            if(positions == null)
                return;

            // The list holds the Point objects in positions at this moment, so points that
            // moveStep later replaces are not re-read here.
            List list = new ArrayList(positions.values());

            // Top row first, then left to right within a row, so upper cells are settled before
            // the ones below them.
            Collections.sort(list, new Comparator() {

                public int comparePoints(Point p1, Point p2) {


                    if(p1 == null || p2 == null)
                        return 0;

                    if (p1.y > p2.y)
                        return 1;
                    else if (p1.y < p2.y) {
                        return -1;
                    } else {
                        if (p1.x > p2.x)
                            return 1;
                        else if (p1.x < p2.x)
                            return -1;
                    }

                    return 0;

                }

                @Override
                public int compare(Object o, Object t1) {
                    return comparePoints((Point)o,(Point) t1);
                }
            });

            Iterator iter = list.iterator();

            while(iter.hasNext()){

                Point point = (Point)iter.next();

                // Column 0 and the first two rows are left as placed.
                if(point.x > 0 && point.y > 1){


                    shiftParent(steps,point);

                }

            }
        }
        catch(Exception e){
            Logger.log(e.getMessage());
        }

    }

    /**
     * If the step at point sits under a step that is not its parent, that upper step and its chain
     * of direct parents move one column right.
     */
    public final void shiftParent(HashMap steps, Point point){

        if(idGrid != null && positions != null){

            //check for missing question and if so get parent and recursively call the
            //children and set the positions and remove the root

            if(idGrid[point.x][point.y] != null){

                Integer previousId = idGrid[point.x][point.y - 1];

                if(previousId != null){

                    Point previousLocation = (Point)positions.get(previousId);


                    //positioning is based on parent
                    if(previousLocation != null){

                        Step currentStep = (Step)steps.get(previousId);

                        // YES destinations do not count as direct children, so a step sitting
                        // under its YES parent is still pushed.
                        if(isDirectChild(idGrid[point.x][point.y],currentStep)){

                            //dont move. Its a child
                        }
                        else{

                            //push this node to the right and its left over positions
                            //-i.e. if from Y means the left over nodes also need to be moved

                            //current move Location
                            Point newLocation = new Point(previousLocation.x + 1,previousLocation.y);

                            // The cell to the right is resolved before moveStep writes the upper
                            // step into it.
                            shiftParent(steps,newLocation);

                            moveStep(previousLocation,newLocation,previousId);


                            // previousLocation still has the old coordinates because moveStep
                            // stored a copy, so parents are looked up above the old cell.
                            shiftAncestors(steps,previousLocation,previousId);

                        }


                    }

                }

            }

        }

    }

    /**
     * Moves each step directly above whose next or NO step is currentId one column right. It keeps
     * walking upward until row 0, a missing step or a non-parent, so a vertical chain stays in one
     * column.
     */
    public final void shiftAncestors(HashMap steps,Point position,Integer currentId){

        if(idGrid == null || positions == null)
            return;

        if(position.y <= 0)
            return;



        Integer previousId = idGrid[position.x][position.y - 1];


        if(previousId != null){

            Step currentStep = (Step)steps.get(previousId);

            if(currentStep == null)
                return;

            if(isDirectChild(currentId, currentStep)){

                Point previousLocation = (Point)positions.get(previousId);

                if(previousLocation != null){

                    Point newLocation = new Point(previousLocation.x + 1,previousLocation.y);

                    //fix mappings
                    moveStep(previousLocation,newLocation,previousId);

                    shiftAncestors(steps,previousLocation,previousId);

                }

            }

        }


    }

    /**
     * Draws the lines connecting a step with its next, NO and YES steps.
     * @param steps
     * @param currentId
     */
    public final void drawLines(HashMap steps, Integer currentId){

        try{

            // Walks the graph depth first from currentId with no visited set, so a step reached by
            // several paths is drawn once per path.
            if(positions == null || currentId == null)
                return;

            Step currentStep = (Step)steps.get(currentId);

            Point currentPosition = (Point)positions.get(currentId);

            if(currentStep == null || currentPosition == null)
                return;

            HashMap paths = currentStep.getNextStepMap();

            Integer nextStep = currentStep.getNextStepId();

            //without a next step follow the NO branch
            if(nextStep == null && paths != null && paths.get("no") != null){
                nextStep = (Integer)paths.get("no");
            }

            //draw a vertical line down to nextStep

            if(nextStep != null){


                Point nextPosition = (Point)positions.get(nextStep);

                // The vertical run in the current column is drawn only when the next step is in
                // the same column or to the left, with at least one row between them.
                if(nextPosition != null && currentPosition.x >= nextPosition.x && cells != null){

                    if(nextPosition.y - currentPosition.y > 1){

                        for(int i = currentPosition.y + 1; i < nextPosition.y; i++){
                            cells[currentPosition.x][i] = new TextValue("vertical");
                        }

                    }

                }


                // The next branch is drawn before this step's return line. drawHorizontalLine
                // draws nothing unless the next step is to the left.
                drawLines(steps,nextStep);

                drawHorizontalLine(currentPosition,nextPosition);

            }

            //draw horizontal line if needed  to alternate yes


            Point branchPosition = null;

            if(paths != null){

                boolean breakLoop = false;

                Integer yesId = null;

                if((yesId = (Integer)paths.get("yes")) != null){
                    Point point = (Point)positions.get(yesId);
                    // When the YES step is to the right, a corner goes in the cell above it and a
                    // horizontal run fills the current row between the two columns.
                    if(point != null && point.x > currentPosition.x){

                        if(cells != null){

                            cells[point.x][point.y - 1] = new TextValue("horizontal_vertical");

                            branchPosition = new Point(point.x,point.y - 1);

                            for(int i = currentPosition.x + 1; i < point.x; i++){
                                cells[i][currentPosition.y] = new TextValue("horizontal");
                            }

                        }

                        breakLoop = true;

                    }

                    drawLines(steps,yesId);
                }

                // Otherwise the corner goes in the cell just right of the current step, even when
                // there is no YES step, so a step in the last column needs a column past it.
                if(!breakLoop && cells != null){

                    cells[currentPosition.x + 1][currentPosition.y] = new TextValue("horizontal_vertical");
                    branchPosition = new Point(currentPosition.x + 1,currentPosition.y);

                }

                // From the corner a vertical run goes down to the YES row, then a horizontal line
                // runs back left if the YES step is left of the corner.
                if(cells != null && branchPosition != null && positions.get(paths.get("yes")) != null){

                    for(int i = branchPosition.y + 1; i < ((Point)positions.get(paths.get("yes"))).y; i++){
                        cells[branchPosition.x][i] = new TextValue("vertical");

                    }
                    drawHorizontalLine(branchPosition,(Point)positions.get(paths.get("yes")));

                }

            }

        }
        catch(Exception e){
            Logger.log(e.getMessage());
        }

    }



    /**
     * Uses depth-first search to determine where steps are located in the x,y grid
     * @param steps
     * @param currentId
     * @param currentPosX
     * @param currentPosY
     */
    public final void placeSteps(HashMap steps,Integer currentId,int currentPosX,int currentPosY){

        // Places currentId at (x, y) and then its next step below it. Without a next step, the NO
        // step goes below and the YES step goes into the first open column to the right.
        if(currentId == null)
            return;

        try
        {

            Step currentStep = (Step)steps.get(currentId);

            if(currentStep == null)
                return;

            // A step reached a second time is not placed again. Its branch is pushed down to this
            // row, so a merge point sits below every path into it.
            if((positions != null && positions.get(currentStep.getStepUuid()) != null)){

                shiftBranchDown(steps,currentId,currentPosY);

            }
            else{

                //mark grid position
                if(idGrid != null){


                    idGrid[currentPosX][currentPosY] = currentStep.getStepUuid();

                }

                //mark position
                if(positions != null){


                    positions.put(currentStep.getStepUuid(), new Point(currentPosX,currentPosY));

                }

                Integer nextId = null;

                //get next step adjust the x,y values
                HashMap paths = null;



                int nextX = 0;
                int nextY = 0;

                if(currentStep.getNextStepId() != null){

                    nextId = currentStep.getNextStepId();
                    nextX = currentPosX;
                    nextY = currentPosY + 1;


                }
                else{

                    paths = currentStep.getNextStepMap();

                    if(paths == null)
                        return;

                    if(paths.get("no") != null){

                        nextId = (Integer)paths.get("no");
                        nextX = currentPosX;
                        nextY = currentPosY + 1;

                        // The NO branch is placed first, so the YES column search sees its cells
                        // as taken and the length count stops at its steps.
                        placeSteps(steps,nextId,nextX,nextY);



                    }

                    if(paths.get("yes") != null){

                        // maxSteps is the last row the YES chain will fill. Example: a step at row
                        // 2 with a 3-step YES chain searches rows 3 to 5 from column x + 1.
                        int maxSteps = measureBranchLength(steps,(Integer)paths.get("yes"),currentPosY);

                        nextId = (Integer)paths.get("yes");
                        nextX = currentPosX + 1;
                        nextY = currentPosY + 1;


                        nextX = findOpenColumn(nextX,nextY,maxSteps,steps);



                    }
                    else{

                        // Without a YES branch, only the NO branch placed above needed placing.
                        return;

                    }


                }



                if(nextId != null)
                {
                    placeSteps(steps,nextId,nextX,nextY);

                }

            }

        }
        catch(Exception e){
            Logger.log(e.getMessage());
        }


    }

    /**
     * Check whether a step is the next step or the NO destination of the given step.
     * @param currentId
     * @param currentStep
     * @return true if the step is a direct child
     */
    public final boolean isDirectChild(Integer currentId,Step currentStep){

        // YES destinations are not counted, and a null step is never a parent.
        if(currentStep == null)
            return false;

        Integer nextId = currentStep.getNextStepId();

        if(nextId != null && nextId.equals(currentId))
            return true;

        boolean isChild = false;

        Map paths = currentStep.getNextStepMap();

        if(paths != null){

            Integer no =(Integer)paths.get("no");

            if(no != null && no.equals(currentId))
                isChild = true;

        }

        return isChild;

    }

    /**
     * Get the number of panel columns for the campaign
     * @return The number of panel columns
     */
    public int getColumnCount(){
        return columns;
    }

    /**
     * Highlight the step that matches the passed in point
     * @param point The starting position to be highlighted
     * @return A set of the cells that need to be refreshed
     */
    public HashSet updateSelection(Point point){

        HashSet nodeCells = new HashSet();

        for(int x = 0; x < columns; x++){

            for(int y = 0; y < rows; y++){

                if(cells != null && cells[x][y] != null && cells[x][y] instanceof PanelSettings){

                    PanelSettings node = (PanelSettings)cells[x][y];

                    boolean previousActive =  node.isLocked();
                    boolean previousSelected = node.isPinned();

                    // The panel at point becomes active and every other panel becomes selected; a
                    // null point clears both. A cell index is added only when a flag changes, and
                    // the set keeps it once.
                    boolean nextActive = point != null && point.x == x && point.y == y;
                    boolean nextSelected = point != null && (point.x != x || point.y != y);

                    if(previousActive != nextActive){
                        node.setLocked(nextActive);
                        nodeCells.add(toCellIndex( x,  y));
                    }

                    if(previousSelected != nextSelected){
                        node.setPinned(nextSelected);
                        nodeCells.add(toCellIndex( x,  y));
                    }

                }

            }

        }

        return nodeCells;

    }

    public void highlightStep(Integer stepId){

        try{


            for(int x = 0; x < columns; x++){

                for(int y = 0; y < rows; y++){

                    if(cells == null) continue;
                    // Panels whose step id equals stepId are highlighted and all others are
                    // cleared.
                    if(cells[x][y] != null && cells[x][y] instanceof PanelSettings){
                        ((PanelSettings)cells[x][y]).setAnimated(((PanelSettings)cells[x][y]).getPriority().equals(stepId));
                    }

                }

            }


        }
        catch(Exception e){
            Logger.log(e.getMessage());
        }

    }

    /**
     * Move an already placed branch down to a new row (lines are not created here).
     * @param steps The list of steps
     * @param currentId The parent step id
     * @param currentPosY The new row position
     */
    public final void shiftBranchDown(HashMap steps,Integer currentId,int currentPosY){

        // Steps only move down, never up. Children are revisited with the row below their parent
        // even when the parent did not move.
        if(currentId == null)
            return;

        try
        {

            Step currentStep = (Step)steps.get(currentId);

            if(currentStep == null)
                return;

            if((positions != null && positions.get(currentStep.getStepUuid()) != null)){

                // The Point stored in positions is changed in place, so positions follows the move
                // without a new put.
                Point position = (Point)this.positions.get(currentStep.getStepUuid());

                if(idGrid != null && currentPosY > position.y){

                    idGrid[position.x][position.y] = null;
                    position.y = currentPosY;

                    idGrid[position.x][position.y] = currentStep.getStepUuid();


                }


                HashMap paths = currentStep.getNextStepMap();

                Integer nextId = null;

                int nextY = 0;

                if(currentStep.getNextStepId() != null){

                    nextId = currentStep.getNextStepId();
                    nextY = currentPosY + 1;


                }
                else{

                    if(paths == null)
                        return;

                    if(paths.get("no") != null){

                        shiftBranchDown(steps,(Integer)paths.get("no"),currentPosY + 1);

                    }

                    if(paths.get("yes") != null){

                        nextId = (Integer)paths.get("yes");
                        nextY = currentPosY + 1;



                    }
                    else{
                        return;
                    }


                }



                if(nextId != null)
                {
                    shiftBranchDown(steps,nextId,nextY);

                }

            }

        }
        catch(Exception e){
            Logger.log(e.getMessage());
        }


    }

    public AlignmentConfig[][] getCells(){
        return cells;
    }

    /**
     * Get the list of step ids for all question panels
     * @return The step ids, row by row
     */
    public List getStepIds(){

        // Row-major, the same order as the cell ids set in the constructor.
        List steps = new ArrayList();

        for(int y = 0; y < rows;y++){

            for(int x = 0; x < columns; x++){

                if(cells != null && cells[x][y] != null && cells[x][y] instanceof PanelSettings){
                    steps.add(((PanelSettings)cells[x][y]).getPriority());
                }

            }

        }

        return steps;

    }


}
