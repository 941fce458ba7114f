/*
 * Lays out and paints a vertically centred, scrollable column of same-height items, with an
 * optional title above it and soft-key labels below. layout() sets visibleCount from the free
 * height, and paintItems() then draws rows starting at firstIndex, with up and down arrows when
 * more items lie outside the window. Subclasses can change the item size, count and drawing by
 * overriding the protected item methods. Before layout() runs, visibleCount is 0 and no rows are
 * painted.
 */
import javax.microedition.lcdui.Graphics;

public class ListScreen {

	/**
	 * Matching is case-sensitive, and any other name gives -1.
	 */
	public static int typeOf(String typeName) {
		int code = -1;
		if (typeName.equals("MENU")) {
			code = 0;
		} else if (typeName.equals("TEXTFIELD")) {
			code = 1;
		} else if (typeName.equals("CONFIRMBOX")) {
			code = 2;
		}
		return code;
	}

	protected int itemWidth(int index) {
		return 80;
	}
	
	protected int itemHeight() {
		return 30;
	}

	public int itemX(int index) {
		// Centres the item in the item area; for example, an area 200 wide at x 20 puts an 80-wide
		// item at 20 + 60 = 80.
		return itemAreaX + ((itemAreaWidth - itemWidth(index)) >> 1);
	}

	protected int itemCount() {
		return 8;
	}
	
	public void layout() {
		// Leaves out twice (getVerArrowHeight + 4), the same margin that paintItems and itemsTop
		// subtract before centring.
		int h = availableHeight - ((Renderer.getVerArrowHeight() + 4) << 1);
		// Counts how many items plus the gaps between them fit; for example, h = 200 gives (200 -
		// 30) / 34 + 1 = 6, since 6 * 30 + 5 * 4 = 200.
		int visible = (h - itemHeight()) / (itemHeight() + itemGap) + 1;
		visibleCount = itemCount() < visible ? itemCount() : visible;
	}
	
	protected String pressedAction() {
		String action = null;
		if (Display2.isActionPressed()) {
			action = "OK";
			// Clearing the keys makes one press yield one action rather than repeating on later
			// calls.
			Display2.clearKeys();
		} else if (Display2.isKeyHeld(2048)) {
			action = "CANCEL";
			Display2.clearKeys();
		}
		return action;
	}

	public void paint(Graphics g) {
		// title
		if (title != null) {
			MenuController.drawTitle(g, title); 
		}
		
		// item list
		paintItems(g);

		// command
		Renderer.drawSoftKeys(g, leftKey, rightKey);
	}

	public void paintItems(Graphics g) {
		// Only the spaces between items count as gaps, so the gap is subtracted once.
		int h = visibleCount * (itemHeight()+itemGap) - itemGap;
		int y = topMargin + ((availableHeight - ((Renderer.getVerArrowHeight() + 4) << 1) - h)>>1);
		int xc = itemAreaX + itemAreaWidth / 2;

		// scroll indicator
		y += 12;
		if (firstIndex > 0) {
			Renderer.drawVerArrow(g, 2, xc, y);
		}
		y += Renderer.getVerArrowHeight() - 3;
		
		// items
		for (int i = firstIndex, k = 0; k < visibleCount; k++) {
			paintItem(g, i+(k%visibleCount), y+k*(itemHeight() + itemGap));
		}
		
		// scroll indicator
		y += h - 3;
		// The down arrow appears only when some items lie below the last visible row.
		if (firstIndex+visibleCount < itemCount()) {
			Renderer.drawVerArrow(g, 3, xc, y);
		}
	}

	protected void paintItem(Graphics g, int index, int y) {
		Display2.setClipToScreen(g);
		g.setColor(0x0000ff);
		g.fillRect(itemX(index), y, itemWidth(index), itemHeight());
	}
	
	final int itemsTop() {
		int h = visibleCount * (itemHeight()+itemGap) - itemGap;
		// Must stay the same as the start-y computation in paintItems.
		return topMargin + ((availableHeight - ((Renderer.getVerArrowHeight() + 4) << 1) - h)>>1);
	}
	
	String configName;
	private String title;
	private String leftKey;
	private String rightKey;
	
	int topMargin = 60;
	int itemAreaWidth = Display2.screenWidth - ((Renderer.getVerArrowHeight() + 4) << 1);
	int itemAreaX = (Display2.screenWidth - itemAreaWidth) >>1;
	int availableHeight = Display2.screenHeight - topMargin - 30 - 1;
	int itemGap = 4;
	
	int visibleCount = 0;
	int firstIndex = 0;
	
	boolean changed;
	
	// create by config
	public ListScreen(ConfigEntry entry) {
		configName = entry.name;
		typeOf(entry.type);
		title = entry.getValue("TITLE");
		leftKey = entry.getValue("LSK");
		rightKey = entry.getValue("RSK");
	}
	
	// create by code
	public ListScreen() {
	}
}
