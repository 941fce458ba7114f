/*
 * Draws a ring of menu icons around the screen centre and turns it toward the selected item.
 * layout fixes the centre and radius. pressedAction runs once per tick: it eases angleOffset a
 * quarter of the way to the target, reveals slots as the ring sweeps in, and reads left, right,
 * action and cancel keys. paint places each slot with fixed-point sine and cosine approximations
 * in itemX and itemY. In expanded mode eight slots are used and items map onto them modulo the
 * item count, while static flags such as drawingSpecial and specialPhase pass drawing requests to
 * Button.drawFlags, which reads and clears them.
 */
import javax.microedition.lcdui.Graphics;

public final class ImageMenu extends OptionList {

    /**
     * One Button per item, indexed like itemsTable; frame 0 is drawn unselected and frame 1
     * selected.
     */
    private Button[] icons;
    private static Button centerIcon;
    private static Button highlightIcon;
    private static Button cursor;

    /**
     * Angles are degrees in 16.16 fixed point, so 360 << 16 is a full turn.
     */
    private static int FULL_ANGLE = 360 << 16;
    private  int HALF_ANGLE = 180 << 16;

    /**
     * Current ring rotation, eased toward -getAngleStep() * selectedIndex.
     */
    private int angleOffset;
    private int radius;
    private int centerX;
    private int centerY;

    /**
     * One flag per slot; a slot is painted only once the opening sweep has reached it.
     */
    private boolean[] visible;
    private boolean expanded = false;

	/**
	 * These three statics are set just before an icon draw and consumed by Button.drawFlags.
	 */
	public static boolean drawingSpecial = false;
    public static byte specialPhase = 0;
	public static byte specialDirection = 0;

    /**
     * loadSprites must have run before this, since resetVisibility uses the static cursor.
     */
    public ImageMenu(ConfigEntry config) {
        super(config);
        resetVisibility();
    }

    public final void layout() {
        super.layout();
        GameConstants.showHud = true;

        centerX = Display2.screenWidth >> 1;
        centerY = Display2.screenHeight >> 1;
        radius = 80;
    }

    private void resetVisibility() {
        visible = new boolean[getVisibleCount()];

        selectedIndex = 0;
        // With selectedIndex 0 the ring starts a full turn behind its target, so the first ticks
        // spin it in from -360 degrees to 0.
        angleOffset = -FULL_ANGLE - selectedIndex * getAngleStep();
        // Only slot 0 shows at first; pressedAction reveals the others as the ring turns.
        visible[0] = true;
        // Restarts the cursor animation, which does not loop and holds its last frame.
        cursor.setFrame(0);
    }

    public final void expand(boolean collapsed) {
        expanded = true;
        resetVisibility();
    }

    public static void loadSprites(short unused1, int unused2, short unused3) {
        centerIcon = MenuScreen.getSpriteBank().createSprite(0);
        highlightIcon = MenuScreen.getSpriteBank().createSprite(1);
        cursor = MenuScreen.getSpriteBank().createSprite(75);
        cursor.setLooping(false);
    }

    public final void setIcons(Button[] icons) {
        // A size mismatch is only reported; the array is stored anyway.
        if (icons == null || icons.length != super.itemsTable.length) {
            System.out.println(
                    "Error: CircleMenu' icons don't match up. " + super.itemsTable.length + " - "
                            + (icons == null ? 0 : icons.length));
        }
        this.icons = icons;
    }

    public final void setSelectedIndex(int index) {
        // Stored without wrapping; readers wrap it with floorMod.
        selectedIndex = index;
    }

    public final int getSelectedIndex() {
        // With 5 items, a selectedIndex of -1 maps to item 4 and 6 maps to item 1.
        return MathUtil.floorMod(selectedIndex, super.itemsTable.length);
    }

    private int relativeIndex(int index) {
    	// Slot distance from the selection, wrapped into 0 to getVisibleCount() - 1.
    	int i = selectedIndex - index;
    	return MathUtil.floorMod(i, getVisibleCount());
    }

    private int getVisibleCount() {
        // Expanded mode always lays out eight slots, whatever the item count.
        return expanded ? 8 : super.itemsTable.length;
    }

    private int getSpan() {
        // In expanded mode this is 5, the number of icons drawn around the selection.
        return expanded?  1 + getVisibleCount() / 2 : super.itemsTable.length;
    }

    public final String pressedAction() {
        // Update visibility
        final int stepAngle = -getAngleStep();
        // Example with 8 slots, a 45 degree step and target 0: starting at -360, the first tick
        // moves to -270, which shows slots 6 and 7 because i * 45 - 270 >= 0. Later ticks reveal
        // the lower slots.
        for (int i = 0; i < visible.length; i++) {
            final int a = angleOffset + i * getAngleStep();
            if (a >= (stepAngle * selectedIndex))
                visible[i] = true;
        }

        // Update animation: move a quarter of the remaining distance, snap when close
        final int targetAngle = stepAngle * selectedIndex;
        final int currentAngle = angleOffset;
        int newAngle = currentAngle;
        final int delta = targetAngle - currentAngle;
        if (delta != 0) {
            final int step = delta / 4;
            // The limit is (1 << 16) / 5 = 13107, about a fifth of a degree; a smaller step snaps
            // to the target so the easing ends.
            if (Math.abs(step) <= (1 << 16) / 5) {
                newAngle = targetAngle;
            } else {
                newAngle += step;
            }
        }
        angleOffset = newAngle;
        cursor.advance();

        String result = null;

        // Key codes 4 and 8 turn the ring one step and restart the cursor; the index is not
        // wrapped here. The inherited changed flag decides whether held keys are cleared.
        if (Display2.isKeyHeld(4)) {
            selectedIndex--;
            cursor.setFrame(0);
            if (!changed) Display2.clearKeys();
        } else if (Display2.isKeyHeld(8)) {
            selectedIndex++;
            cursor.setFrame(0);
            if (!changed) Display2.clearKeys();
        } else if (Display2.isActionPressed()) {
            Display2.clearKeys();
            // The action key returns the wrapped selected item's text and cancel returns "CANCEL";
            // any other tick returns null.
            result = getItemText(getSelectedIndex());
            System.out.println("Event: " + result);
        } else if (Display2.isKeyHeld(2048)) {
            result = "CANCEL";
            Display2.clearKeys();
        }

        return result;
    }

    public final void paint(Graphics graphics) {
    	Display2.setClipToScreen(graphics);
    	
        // The ring centre is drawn 6 pixels lower in expanded mode.
        final int cy = expanded ? centerY + 6 : centerY;
        centerIcon.draw(graphics, centerX, cy);

        BitmapFont font = Renderer.getSlot(Renderer.SLOT_DEFAULT);
        final BitmapFont highlightFont = Renderer.getSlot(Renderer.SLOT_LAST);

        int currentItem = getSelectedIndex();
        // An item whose option is "Buy" shows buyImage at fixed x 105 instead of centred text.
        if (getItemOption(getSelectedIndex()).equals("Buy")) {
            graphics.drawImage(MenuScreen.buyImage, 105, cy - font.getHeight() / 2 + 3, 0);
        } else if (Settings.enabled) {
        	
        	// With Settings.enabled, items 1 and 2 (mode 30, controller state not 103) or items 2
        	// and 3 (game mode 0, state 103) use the SLOT_LAST font.
        	if ((MenuScreen.instance.mode == 30 && MenuScreen.instance.gameController.state != 103 
        			&& (currentItem == 1 || currentItem == 2)) || 
        			(SudokuGame.gameMode == 0 && MenuScreen.instance.gameController.state == 103 
        					&& (currentItem == 2 || currentItem == 3))) {
            	highlightFont.drawStringCenteredX(graphics, getItemOption(currentItem), cy - highlightFont.getHeight() / 2);
            } else {
                font.drawStringCenteredX(graphics, getItemOption(currentItem), cy - font.getHeight() / 2);
            }	
        } else {
            font.drawStringCenteredX(graphics, getItemOption(currentItem), cy - font.getHeight() / 2);
        }

        for (int i = 0; i < visible.length; i++) {
            if (!visible[i]) continue;

            // Marks slots for a lock overlay. The non-expanded branch turns phase 1 into 2, or
            // into 3 for the selected item, and Button.drawFlags then draws the overlay and clears
            // the phase.
            if (!expanded && MenuScreen.instance.mode == 30 && Settings.enabled)
	        	if (MenuScreen.instance.mode == 30 && MenuScreen.instance.gameController.state != 103 && (i == 1 || i == 2)
	        			|| (SudokuGame.gameMode == 0 && MenuScreen.instance.gameController.state == 103 
	        					&& (i == 2 || i == 3))) 
	        		specialPhase = 1;

            // 1 when slot i is the selected slot; this becomes the icon frame.
            int selected = (i == relativeIndex(0)) ? 1 : 0;

            int rel = relativeIndex(i);

            int frame;
            if (expanded) {
                // The highlight frame drops with distance from the selection: rel 0 uses the last
                // frame, and rel 4, the opposite slot, uses frameCount - 5.
                frame = highlightIcon.getFrameCount() - 1 - (getVisibleCount() / 2 - Math.abs(rel - getVisibleCount() / 2));
            } else {
                if (i == getSelectedIndex()) frame = highlightIcon.getFrameCount() - 1;
                else frame = highlightIcon.getFrameCount() - 2;
            }
            highlightIcon.setFrame(frame);
            highlightIcon.draw(graphics, itemX(i), itemY(i));

            if (expanded) {
                // disp is the signed slot offset, from -4 to 3; rel 5 gives -3.
                final int disp = (rel < getVisibleCount() / 2) ? rel : rel - getVisibleCount();

                // With span 5, slots at rel 3, 4 and 5 keep only their highlight, so icons appear
                // at rel 0, 1, 2, 6 and 7.
                if (rel > getSpan() / 2 &&  rel < getVisibleCount() - getSpan() /2 )
                    continue;

                graphics.setColor(0x00ff00);

                // Maps the slot back to an item, wrapping so eight slots can show a shorter item
                // list repeated.
                int loc = MathUtil.floorMod((selectedIndex - disp), super.itemsTable.length);
                icons[loc].setFrame(selected);

                // The second-to-last item, and item 1 of the eight-icon trial set, are drawn by
                // drawFlags as a menu image whose sign in specialDirection records selection. The
                // flags are cleared here too, since drawFlags clears them only when it reaches a
                // drawable tile.
                if (loc==(icons.length - 2)) {
                	ImageMenu.drawingSpecial = true;
      	    	  	ImageMenu.specialDirection = (byte) ((selected != 0) ? -1 : 1);
        		  	icons[loc].draw(graphics, itemX(i),itemY(i));
        		  	ImageMenu.drawingSpecial = false;
        		  	ImageMenu.specialDirection = 0;
            	} else if (loc == 1 && icons.length == Constants.trialMainMenuIcons[0].length) { 
                	ImageMenu.drawingSpecial = true;
        	    	ImageMenu.specialDirection = (byte)((selected != 0) ? -2 : 2);
        	    	icons[loc].draw(graphics, itemX(i),itemY(i));
        	    	ImageMenu.drawingSpecial = false;
        	    	ImageMenu.specialDirection = 0;
                } else {
                icons[loc].draw(graphics, itemX(i),itemY(i));
                }
            } else {

                // Without expansion the slot count equals the item count, so each item is drawn in
                // its own slot.
                icons[i].setFrame(selected);

                if (ImageMenu.specialPhase == 1) {
          	    	ImageMenu.specialPhase = 2;
                }
                if (i == getSelectedIndex() && ImageMenu.specialPhase == 2) {
                  	ImageMenu.specialPhase = 3;
                }

    		  	icons[i].draw(graphics, itemX(i),itemY(i));
            }
        }

    	Display2.setClipToScreen(graphics);
        // The cursor is drawn last so it sits over the ring centre.
        cursor.draw(graphics, centerX, cy );
    }

   private int angleOf(int i) {
        // Adds 180 degrees so the selected item, whose angle eases to 0, lands at 180 and is drawn
        // straight above the centre; the result is whole degrees from 0 to 359.
        return MathUtil.floorMod(HALF_ANGLE + angleOffset + i * getAngleStep(), FULL_ANGLE) >> 16;
    }

    private int getAngleStep() {
        // For example, 8 slots give a step of 45 << 16.
        return FULL_ANGLE / getVisibleCount();
    }

    public int itemX(int i) {
        final int ang = angleOf(i);
        // toFixedAngle maps 90 degrees to 102942 and 180 degrees to 205884, so the thresholds
        // split the circle near 90, 180 and 270 degrees. Each branch folds the angle toward 0 and
        // picks a sign for its quadrant.
        int fixedA = toFixedAngle(ang);
        int sign = 1;
        if (fixedA > 102943 && fixedA <= 205887) {
            fixedA = 205887 - fixedA;
            sign = 1;
        } else if (fixedA > 205887 && fixedA <= 308830) {
            fixedA -= 205887;
            sign = -1;
        } else if (fixedA > 308830) {
            fixedA = 411774 - fixedA;
            sign = -1;
        }
        // Fixed-point (16.16) polynomial approximation of the sine
        final int squared = mulShift(fixedA, fixedA);
        int poly = mulShift(498, squared);
        poly -= 10882;
        final int xFloat = mulShift(poly, squared) + 0x00010000;
        // At angle 180, fixedA folds to 3, the polynomial gives about 0, and x stays at centerX.
        return centerX + (radius * (sign * mulShift(xFloat, fixedA)) >> 16);
    }

    private int itemY(int i) {
        final int ang = angleOf(i);
        int fixedA = toFixedAngle(ang);
        int sign = 1;
        if (fixedA > 102943 && fixedA <= 205887) {
            fixedA = 205887 - fixedA;
            sign = -1;
        }  else if (fixedA > 102943 && fixedA <= 308830) {
            fixedA -= 205887;
            sign = -1;
        } else if (fixedA > 308830) {
            fixedA = 411774 - fixedA;
        }
        // Fixed-point (16.16) polynomial approximation of the cosine
        final int squared = mulShift(fixedA, fixedA);
        int poly = mulShift(2328, squared);
        poly -= 32551;
        final int xFloat = mulShift(poly, squared) + 0x00010000;
        // At angle 180, fixedA folds to 3 with sign -1, so y comes out near centerY - radius.
        return centerY + (radius * (xFloat * sign) >> 16);
    }

    private static int mulShift(long a, long b) {
        // Multiplies in long so a 16.16 product cannot overflow before the shift.
        return (int)((a * b) >> 16);
    }

    private static int toFixedAngle(int ang) {
        // Scales whole degrees by 205884 / 180; the largest product, 359 * 205884, still fits in
        // an int.
        return MathUtil.floorMod(ang, 360) * 205884 / 180;
    }

}
