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

	/**
	 * Saves the game only once it has loaded its records (mode 12 is the loading bar, and also the
	 * mode while the licence screen is up); the licence client is closed either way.
	 */
	protected void destroyApp(boolean unconditional)
	{
		if (MenuScreen.instance.mode != 12)
		{
			Display2.saveAll();
		}
		Licence.closeClient();
	}
}
