/*
 * Shows a block of configured text as a scrollable list of wrapped lines. The constructor replaces
 * the "<version>" marker and wraps the text to itemAreaWidth once. It then overrides the list
 * hooks with one item per wrapped line. Keys 1 and 2 shift firstIndex by one line, and there is no
 * selected row.
 */
import javax.microedition.lcdui.Graphics;

public class LabelList extends ListScreen
{
	private String[] labels;
	private BitmapFont font;
	
	public LabelList(ConfigEntry entry)
	{
		super(entry);
		
		font = Renderer.getSlot(Renderer.SLOT_DEFAULT);
		
		String text = entry.getValue("TEXT");
		// Only the first "<version>" is replaced with Display2.versionId.
		int vIdx = text.indexOf("<version>");
		
		if (vIdx >= 0)
		{
			text = text.substring(0, vIdx) + Display2.versionId + text.substring(vIdx + "<version>".length());
		}
		
		// labels is fixed after construction, and itemCount, itemWidth and paintItem all index
		// into it.
		labels = font.wrapText(text, itemAreaWidth);
		
		changed = true;
	}
	
	protected final int itemCount()
	{
		return labels.length;
	}
	
	protected final int itemWidth(int index)
	{
		return font.getStringWidth(labels[index]);
	}
	
	protected final int itemHeight()
	{
		return font.getHeight();
	}
	
	protected final String pressedAction()
	{
		// The base action is returned unchanged; the key checks below only move the view.
		String action = super.pressedAction();
		
		if (Display2.isKeyHeld(1))
		{
			if (firstIndex > 0)
			{
				--firstIndex;
			}
			
			Display2.clearKeys();
		}
		else if (Display2.isKeyHeld(2))
		{
			// Scrolling down stops once the last line is visible: with 10 lines and visibleCount
			// 4, firstIndex stops at 6.
			if (firstIndex + visibleCount < labels.length)
			{
				++firstIndex;
			}
			
			Display2.clearKeys();
		}
		
		return action;
	}
	
	public final void paintItem(Graphics g, int index, int y)
	{
		BitmapFont font = Renderer.getSlot(Renderer.SLOT_DEFAULT);
		
		if (MenuScreen.instance.mode == 11 || MenuScreen.instance.mode == 51)
		{
			font.drawString(g, labels[index], itemAreaX, y);
		}
		else
		{
			font.drawString(g, labels[index], itemX(index), y);
		}
	}
}
