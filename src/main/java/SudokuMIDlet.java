import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the suite names: builds the game canvas once and hands it to the licence gate.
 */
public final class SudokuMIDlet extends MIDlet
{
	private Display2 canvas;

	protected void startApp()
	{
		if (this.canvas == null)
		{
			this.canvas = new Display2(this);
			Licence.init(this, this.canvas, this.canvas);
		}
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
		Display2.releaseGame();
		Licence.closeClient();
	}
}
