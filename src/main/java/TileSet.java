import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Image pool shared by a TileMap's tiles. Image id n is "/" + folder + "/" + prefix + n + ".png";
 * the count file "/" + countName holds the number of images as a short. Each image is loaded on its
 * first request and dropped when its last request is released.
 */
public final class TileSet
{
	public Image[] images;
	private int[] requests;
	private String folder;
	private String prefix;

	public TileSet(String folder, String prefix, String countName)
	{
		this.folder = folder;
		this.prefix = prefix;
		try
		{
			DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/" + countName));
			int count = dis.readShort();
			dis.close();
			this.images = new Image[count];
			this.requests = new int[count];
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public final void requestImage(int id)
	{
		if (this.requests[id]++ == 0)
		{
			try
			{
				this.images[id] = Image.createImage("/" + this.folder + "/" + this.prefix + id + ".png");
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	public final void releaseImage(int id)
	{
		if (this.requests[id] > 0 && --this.requests[id] == 0)
		{
			this.images[id] = null;
		}
	}

	/**
	 * Ready when every requested image has loaded.
	 */
	public final boolean isReady()
	{
		for (int i = 0; i < this.images.length; i++)
		{
			if (this.requests[i] > 0 && this.images[i] == null)
			{
				return false;
			}
		}
		return true;
	}
}
