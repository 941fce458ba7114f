/*
 * Holds the shared fonts and the arrow, background, progress bar and soft key images, and draws
 * them through static helpers. loadResources fills the font slots and arrow images and creates the
 * animated arrow sprite. loadButtonImages loads the four progress bar images, and each loader must
 * run before the draw methods that use its fields. Fonts live in slots addressed by the SLOT_
 * constants, and setDigitFonts can swap the three digit slots at run time. Soft key labels are
 * matched by suffix to icon indices in MenuController.icons.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Renderer {

	private static Image[] buttonImages;
    public static Image background;
    private static Button arrowSprite;
    private static Image arrowVer;
    private static Image arrowHor;

    private static int slotCounter = 0;
    public static final int SLOT_BIG = slotCounter++;
    public static final int SLOT_MID = slotCounter++;
    public static final int SLOT_SMALL = slotCounter++;
    public static final int SLOT_GIVEN = slotCounter++;
    public static final int SLOT_CONFIRMED = slotCounter++;
    public static final int SLOT_TENTATIVE = slotCounter++;
    public static final int SLOT_TINY = slotCounter++;
    /**
     * The post-decrement leaves SLOT_LAST at 7, one past SLOT_TINY, so slots has eight entries.
     */
    public static final int SLOT_LAST = slotCounter--;
    
    public static final int SLOT_DEFAULT = SLOT_SMALL;
    private static int selectedSlot = SLOT_DEFAULT;

    private static BitmapFont[] slots = new BitmapFont[SLOT_LAST+1];
    /**
     * Each row holds three digit fonts, in the order given, confirmed, tentative.
     */
    private static String[][] digitFontNames = new String[][] {{"F10", "F11", "F12"}, {"F20", "F21", "F22"}, 
    													{"F30", "F31", "F32"}, {"F40", "F41", "F42"}, 
    													{"F50", "F51", "F52"}};

    public static void loadResources() {
        // Load fonts
    	
    	final String[] fontResources = {"font_big", "font_mid", "font_sm", "F10", "F11", "F12", "font_s", "font_sm_grey"};
    	final int[] fontLefts = {16, 16, 0};
    	final int[] fontTops = {16777215, 16776960, 16776960};
   
        // fontResources must name at least slots.length fonts. Slots 3..5 get the same names as
        // row 0 of digitFontNames.
        for (int i = 0; i < slots.length; i++) {
            // Slot i loads fontResources[i]; for example, slot 7 (SLOT_LAST) gets "font_sm_grey".
            slots[i] = new BitmapFont();
            slots[i].loadFont(fontResources[i]);
        }

        arrowVer = Display2.loadImage("/arrow_ver.png");
        arrowHor = Display2.loadImage("/arrow_hor.png");

        // Load icons
        MenuController.loadIcons();

        // Load arrow sprite
        arrowSprite = MenuScreen.getSpriteBank().createSprite(151);
    }
    
    public static final void loadButtonImages() {
    	
    	// Loaded from /a06_1.png to /a06_4.png: index 0 is the bar frame, 1 the end cap, 2 the
    	// middle tile and 3 the marker, as drawProgressBar uses them.
    	buttonImages = new Image[4];
    	
        for (int i = 0; i < Renderer.buttonImages.length; i++)
        	Renderer.buttonImages[i] = Display2.loadImage("/a06_" + (i + 1) + ".png");
    }

    public static void drawBackground(Graphics graphics) {
    	Display2.setClipToScreen(graphics);
        // Clears to black, draws the background at the left and a mirrored copy starting at
        // GameConstants.centerX, then draws it once more centred on screen.
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, Display2.screenWidth, Display2.screenHeight);
        graphics.drawImage(background, 0, 0, 0);
        Display2.drawImageRegion(graphics, background, 0, 0, background.getWidth(), background.getHeight(),
                Sprite.TRANS_MIRROR, GameConstants.centerX, 0, 0);
        graphics.drawImage(background, Display2.screenWidth - background.getWidth() >> 1, Display2.screenHeight - background.getHeight() >> 1, Graphics.LEFT | Graphics.TOP);
}

    public static void drawLabel(Graphics graphics, String label, boolean current, int centerX, int top) {
    	Display2.setClipToScreen(graphics);
        final int halfWidth = arrowSprite.getWidth();
        BitmapFont font;
        if (current) {
            int textWidth;
            font = slots[current? selectedSlot : SLOT_DEFAULT];
            textWidth = font.getStringWidth(label);
            // Arrows flank the label only for the current item, and advance once per call so they
            // animate while it stays current.
            arrowSprite.draw(graphics, centerX - textWidth - 5, top);
            // flag 1 mirrors the arrow horizontally
            arrowSprite.drawFlags(graphics, centerX + textWidth + halfWidth + 5,
                    top, 1);
            arrowSprite.advance();
        }
        font = slots[current? selectedSlot : SLOT_DEFAULT];
        // The text is offset by half the difference between arrow width and text width, and
        // centred in a 30 pixel row; a 12 pixel font gives top + 9.
        font.drawString(graphics, label, centerX + (arrowSprite.getWidth() - font.getStringWidth(label) >> 1), top + (30 - font.getHeight() >> 1));
    }

    public static int getArrowWidth() {
        return arrowSprite.getWidth();
    }

    public static void drawVerArrow(Graphics graphics, int index, int centerX, int top) {
        final int width = arrowVer.getWidth();
        final int height = arrowVer.getHeight();
        final int x = centerX - (width >> 1);
        // Even indices draw the image as is and odd ones flipped vertically, so alternating arrows
        // point opposite ways.
        final int t = (index % 2 == 0) ? Sprite.TRANS_NONE
                : Sprite.TRANS_MIRROR_ROT180;
        Display2.drawImageRegion(graphics, arrowVer, 0, 0, width, height, t,
                x, top, Graphics.LEFT | Graphics.TOP);
    }

    public static int getVerArrowHeight() {
        return arrowVer.getHeight();
    }

    public static void drawHorArrow(Graphics graphics, int index, int centerX, int top) {
        final int width = arrowHor.getWidth();
        final int height = arrowHor.getHeight();
        final int x = centerX - (width >> 1);
        // Even indices are mirrored and odd ones drawn as is, so alternating arrows point opposite
        // ways.
        final int t = (index % 2 == 0) ? Sprite.TRANS_MIRROR
                : Sprite.TRANS_NONE;
        Display2.drawImageRegion(graphics, arrowHor, 0, 0, width, height, t,
                x, top, Graphics.LEFT | Graphics.TOP);
    }

    public static void drawSoftKeys(Graphics g, String leftLabel, String rightLabel) {
        drawSoftKeyBar(g, keyTypeOf(leftLabel), keyTypeOf(rightLabel), true);
    }

    private static int keyTypeOf(String label) {
		// Matching is case-insensitive and by suffix: OK or YES give icon 0, CANCEL or NO give 2,
		// BACK or EXIT give 1, PAUSE gives 5, and anything else gives -1 for no icon. "Go back"
		// gives 1. The label must not be null.
		if (!label.toUpperCase().endsWith("OK") && !label.toUpperCase().endsWith("YES")) {
			if (!label.toUpperCase().endsWith("CANCEL") && !label.toUpperCase().endsWith("NO")) {
				if (!label.toUpperCase().endsWith("BACK") && !label.toUpperCase().endsWith("EXIT")) {
					if (label.toUpperCase().endsWith("PAUSE"))
						return 5;
					else
						return -1;
				} else
					return 1;
			} else
				return 2;
		} else
			return 0;
	}

    /**
     * @param leftType index of the soft key icon in MenuController.icons, or a negative value for none
     * @param rightType index of the soft key icon in MenuController.icons, or a negative value for none
     */
    public static void drawSoftKeyBar(
        Graphics graphics, int leftType, int rightType, boolean hasBar) {
        // Opens the clip to the full screen so an earlier clip cannot cut off icons at the bottom
        // edge.
        graphics.setClip(0, 0, GameConstants.screenWidth, GameConstants.screenHeight);

        final int MENU_SOFT_KEY_ICON_Y = 0;
        // Both icons are inset from their edges by half the width of icons[4] plus one pixel, with
        // their y at the bottom of the screen.
        final int width = MenuController.icons[4].getWidth();
        final int halfWidth = width >> 1;
        if (leftType >= 0) {
            MenuController.icons[leftType].draw(graphics,
                    halfWidth + 1,  Display2.screenHeight);
        }
        if (rightType >= 0) {
            MenuController.icons[rightType].draw(graphics,
                    Display2.screenWidth - 1 - halfWidth,  Display2.screenHeight);
        }
    }

    public static void drawProgressBar(Graphics graphics, int progress, int y) {
    	Display2.setClipToScreen(graphics);
        final int x = Display2.screenWidth - buttonImages[0].getWidth() >> 1;
        final int[] hints = {4, 5, 9};
        graphics.drawImage(buttonImages[0], x, y,
                0);
        final int oldX = x;
        final int oldY = y;
        final int x1 = oldX + hints[0];
        final int y1 = oldY + hints[1];
        // The inner bar excludes a 4 pixel inset on each side, and progress is a percentage: a 120
        // pixel frame gives w 112, and progress 50 fills 56.
        final int w = buttonImages[0].getWidth() - (hints[0] << 1);
        final int progressLength = (progress * w) / 100;

        Image startImage = buttonImages[1], middleImage = buttonImages[2];
        Renderer.drawProgress(graphics, startImage, middleImage, x1, y1,
                progressLength, w);
        Display2.setClipToScreen(graphics);
        // The marker is centred on the end of the fill, 9 pixels above the frame top.
        graphics.drawImage(buttonImages[3], x1 + progressLength -
                (buttonImages[3].getWidth() >> 1), y - hints[2],
                0);
    }

    private static void drawProgress(Graphics graphics, Image startImage, Image middleImage,
                                     int left, int top, int progressLength, int width) {
        // Clipping to progressLength hides every part past the filled length.
        graphics.setClip(left, top, progressLength, middleImage.getHeight());
        graphics.drawImage(startImage, left, top, 0);
        int startImageWidth = startImage.getWidth();
        int middleLength = progressLength - startImageWidth;
        // When full, the middle stops one cap width short of the end, leaving room for the
        // mirrored end cap.
        if (progressLength >= width) {
            middleLength = width - (startImageWidth << 1);
        }
        graphics.drawImage(startImage, left, top, 0);
        graphics.setClip(left + startImageWidth, top, middleLength, middleImage.getHeight());
        int imgWidth = middleImage.getWidth();
        // One extra tile covers any remainder and the clip trims the overflow; a middle of 50 with
        // 16 pixel tiles draws 4 tiles.
        int imgCount = (middleLength / imgWidth) + 1;
        // Draw middle
        for (int i = 0; i < imgCount; i++) {
            graphics.drawImage(middleImage, left + startImageWidth + imgWidth * i, top,
                    0);
        }
        // Restores the fill clip before the end cap, so the cap at the right end of the full width
        // shows only once progress reaches it.
        graphics.setClip(left, top, progressLength, middleImage.getHeight());

        // end the progress
        graphics.drawRegion(startImage, 0, 0,
                startImage.getWidth(), startImage.getHeight(),
                Sprite.TRANS_MIRROR, left + width - startImage.getWidth(), top, 0);
    }

    /**
     * x selects a row of digitFontNames, 0..4, and that row's fonts replace slots 3, 4 and 5. Row 0
     * matches what loadResources loads there.
     */
    public static void setDigitFonts(int x) {
        
    	// x must be 0 to 4; any other row index throws ArrayIndexOutOfBoundsException.
    	slots[SLOT_GIVEN] = new BitmapFont();
        slots[SLOT_GIVEN].loadFont(digitFontNames[x][0]);
    	slots[SLOT_CONFIRMED] = new BitmapFont();
        slots[SLOT_CONFIRMED].loadFont(digitFontNames[x][1]);
    	slots[SLOT_TENTATIVE] = new BitmapFont();
        slots[SLOT_TENTATIVE].loadFont(digitFontNames[x][2]);
    }
    
    public static BitmapFont getSlot(int slot){
		// Valid slots run from 0 to SLOT_LAST.
		return Renderer.slots[slot];
	}
}
