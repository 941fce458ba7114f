/**
 * Selection and visibility of the menu bar that MenuController moves, resets and shows.
 */
public final class MenuBar
{
	private int column;
	private int row;
	private boolean shown;

	public final void moveSelection(int columnStep, int rowStep)
	{
		this.column += columnStep;
		this.row += rowStep;
	}

	public final void reset()
	{
		this.column = 0;
		this.row = 0;
		this.shown = false;
	}

	public final void show()
	{
		this.shown = true;
	}
}
