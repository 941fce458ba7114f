/*
 * Builds a selectable menu from a config entry's ITEMS value, which is a quoted list of quoted
 * rows; each row is tokenized into columns. Column 0 is the item text that serves as the row's
 * name and action, and column 1 is the option text shown on screen. A per-row byte flag chooses
 * which side of a "|" option is shown. pressedAction moves selectedIndex with keys 1 and 2 and
 * scrolls firstIndex to keep it visible. It returns the item text on the action key or "CANCEL" on
 * key 2048.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class OptionList extends ListScreen
{
	String[][] itemsTable;
	private byte[] itemFlags;
	int selectedIndex;
	
	public OptionList(ConfigEntry cfg)
	{
		super(cfg);
		
		String menuData = BlockReader.unquote(cfg.getValue("ITEMS"));
		
		Vector tableEntries = BlockReader.tokenize(menuData, true);
		itemsTable = new String[tableEntries.size()][];
		
		for (int i = 0; i < tableEntries.size(); i++)
		{
			String entry = (String) tableEntries.elementAt(i);
			Vector splitRow = BlockReader.tokenize(BlockReader.unquote(entry), true);
			
			String[] itemColumns = new String[splitRow.size()];
			
			for (int j = 0; j < splitRow.size(); j++)
			{
				itemColumns[j] = (String) splitRow.elementAt(j);
			}
			
			itemsTable[i] = itemColumns;
			
			for (int k = 0; k < itemsTable[i].length; k++)
			{
				// Columns whose first character has a quote as its end mark are stored with the
				// quotes removed, and other columns stay as tokenized.
				if (BlockReader.endMarkOf(itemsTable[i][k].charAt(0)) == '"')
				{
					itemsTable[i][k] = BlockReader.unquote(itemsTable[i][k]);
				}
			}
		}
		
		// There is one flag per row, and all start at 0, so every two-part option first shows its
		// left side.
		itemFlags = new byte[itemsTable.length];
	}
	
	public final String getItemText(int index)
	{
		return itemsTable[index][0];
	}
	
	public final String getItemOption(int index)
	{
		String optionString = itemsTable[index][1];
		int separatorIdx = optionString.indexOf("|");
		
		// "off|on" style options pick their half by the item's flag
		if (separatorIdx != -1)
		{
			// Flag 0 yields the text before the first "|" and any nonzero flag yields everything
			// after it, so "a|b|c" with flag 1 gives "b|c".
			if (itemFlags[index] == 0)
			{
				optionString = optionString.substring(0, separatorIdx);
			}
			else
			{
				optionString = optionString.substring(separatorIdx + 1, optionString.length());
			}
		}
		
		return optionString;
	}
	
	public void setSelectedIndex(int selectedIndex)
	{
		this.selectedIndex = selectedIndex;
	}
	
	public int getSelectedIndex()
	{
		return this.selectedIndex;
	}
	
	public final void setItemFlag(String label, int value)
	{
		int index = -1;
		
		// The first row whose item text equals label is used; if no row matches, only a message is
		// printed and no flag changes.
		for (int i = 0; i < itemsTable.length; i++)
		{
			if (getItemText(i).equals(label))
			{
				index = i;
				break;
			}
		}
		
		if (index == -1)
		{
			System.out.println("Error: " + label + "cound not be found.");
			return;
		}
		
		itemFlags[index] = (byte) value;
	}
	
	protected final int itemCount()
	{
		return itemsTable.length;
	}
	
	/**
	 * Every row reports the renderer's arrow width as its width, whatever the index, and
	 * itemHeight is a fixed 30.
	 */
	protected final int itemWidth(int index)
	{
		return Renderer.getArrowWidth();
	}
	
	protected final int itemHeight()
	{
		return 30;
	}
	
	public String pressedAction()
	{
		String action = null;
		
		if (Display2.isKeyHeld(1))
		{
			if (selectedIndex > 0)
			{
				selectedIndex--;
				
				// When the selection moves above the first visible row, the view scrolls up by
				// one.
				if (selectedIndex < firstIndex)
				{
					firstIndex--;
				}
			}
			
			if (!changed)
			{
				Display2.clearKeys();
			}
		}
		else if (Display2.isKeyHeld(2))
		{
			if (selectedIndex < itemsTable.length - 1)
			{
				selectedIndex++;
				
				// This keeps the selection inside the view: with firstIndex 0 and visibleCount 5,
				// moving to row 5 scrolls firstIndex to 1.
				if (selectedIndex > firstIndex + visibleCount - 1)
				{
					firstIndex++;
				}
			}
			
			if (!changed)
			{
				Display2.clearKeys();
			}
		}
		else if (Display2.isActionPressed())
		{
			Display2.clearKeys();
			// The action is column 0 of the selected row, so callers match it against item texts
			// rather than indices.
			action = getItemText(selectedIndex);
			System.out.println("Event: " + action);
		}
		else if (Display2.isKeyHeld(2048))
		{
			action = "CANCEL";
			Display2.clearKeys();
		}
		
		return action;
	}
	
	protected final void paintItem(Graphics g, int index, int y)
	{
		// The drawn text is the option column, not the item text, and drawLabel is told whether
		// this row is the selected one.
		Renderer.drawLabel(g, getItemOption(index), selectedIndex == index, itemX(index), y);
	}
}
