import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static drawing and utility helpers of the game screen. Everything is drawn with Graphics, the
 * game's Buttons and Renderer's fonts, in the colours of the current theme's palette.
 */
public final class MainMode
{
	/**
	 * Tile id of the cells that hold a given digit in mode 1; ids 0..8 are the regions.
	 */
	public static byte markerTileId = 9;
	private static int[] tileColors;
	private static boolean[][] highlighted = new boolean[9][9];
	private static Random random = new Random();
	private static Hashtable images = new Hashtable();

	/**
	 * Gives min..max-1.
	 */
	public static int randomRange(int min, int max)
	{
		return min + random.nextInt(max - min);
	}

	/**
	 * Loads "/" + name + ".png" from the jar once and keeps it until clearCache; null when it
	 * cannot be loaded.
	 */
	public static Image loadImage(String name)
	{
		Image image = (Image) images.get(name);
		if (image == null)
		{
			try
			{
				image = Image.createImage("/" + name + ".png");
				images.put(name, image);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return image;
	}

	public static void copyArray(int[] target, int[] source)
	{
		System.arraycopy(source, 0, target, 0, target.length);
	}

	/**
	 * Drops the images loadImage keeps.
	 */
	public static void clearCache()
	{
		images.clear();
	}

	/**
	 * Builds the tile colours from the theme palette: tiles take one of shades lightenings of the
	 * board colour, laid out as a Latin square so neighbouring regions differ.
	 */
	public static void prepare(int shades)
	{
		int[][] palette = GameConstants.palettes[SudokuGame.themeId];
		tileColors = new int[markerTileId + 1];
		for (int id = 0; id < markerTileId; id++)
		{
			int shade = (id / 3 + id % 3) % shades + 1;
			tileColors[id] = blend(palette[4], shade, shades + 1);
		}
		tileColors[markerTileId] = rgb(palette[1]);
	}

	public static void resetTileState()
	{
		for (int r = 0; r < 9; r++)
		{
			for (int c = 0; c < 9; c++)
			{
				highlighted[r][c] = false;
			}
		}
	}

	/**
	 * Fills a cell in the highlight colour, once per cell until the next resetTileState.
	 */
	public static void drawHighlight(Graphics g, int x, int y, int row, int col)
	{
		if (highlighted[row][col])
		{
			return;
		}
		highlighted[row][col] = true;
		g.setColor(rgb(GameConstants.palettes[SudokuGame.themeId][1]));
		g.fillRect(x, y, GameConstants.rowHeight, GameConstants.rowHeight);
	}

	public static void drawTile(int id, Graphics g, int x, int y)
	{
		g.setColor(tileColors[id]);
		g.fillRect(x, y, GameConstants.rowHeight, GameConstants.rowHeight);
	}

	public static void tint(Graphics g, int color)
	{
		g.setColor(color);
	}

	public static void drawButton(Graphics g, Button button, int x, int y)
	{
		Display2.setClipToScreen(g);
		button.draw(g, x, y);
	}

	public static int widthOf(Button button)
	{
		return button.getWidth();
	}

	public static int heightOf(Button button)
	{
		return button.getHeight();
	}

	/**
	 * A width x height box centred on x, y, with the panel sprite on its top edge.
	 */
	public static void drawPanel(Button panel, Graphics g, int x, int y, int width, int height)
	{
		int[][] palette = GameConstants.palettes[SudokuGame.themeId];
		Display2.setClipToScreen(g);
		g.setColor(rgb(palette[0]));
		g.fillRect(x - width / 2, y - height / 2, width, height);
		g.setColor(rgb(palette[6]));
		g.drawRect(x - width / 2, y - height / 2, width, height);
		panel.draw(g, x, y - height / 2);
	}

	/**
	 * Centres the text on x, y.
	 */
	public static void drawText(int font, Graphics g, String text, int x, int y, int anchor)
	{
		Renderer.getSlot(font).drawStringCentered(g, text, x, y);
	}

	public static void drawLabel(int font, Graphics g, int anchor, String text, int x, int y)
	{
		drawText(font, g, text, x, y, anchor);
	}

	/**
	 * One line across the top of the screen.
	 */
	public static void drawBanner(Graphics g, String text)
	{
		Renderer.getSlot(Renderer.SLOT_DEFAULT).drawStringCenteredX(g, text, 2);
	}

	/**
	 * One line above the soft key bar.
	 */
	public static void drawMessage(Graphics g, String text)
	{
		BitmapFont font = Renderer.getSlot(Renderer.SLOT_DEFAULT);
		font.drawStringCenteredX(g, text, GameConstants.screenHeight - 2 * font.getHeight() - 4);
	}

	/**
	 * Vertical gradient from the first colour at top to the second at bottom, between left and
	 * right.
	 */
	public static void fillGradient(Graphics g, int r1, int g1, int b1, int r2, int g2, int b2, int top, int bottom, int left, int right)
	{
		int height = bottom - top;
		for (int i = 0; i < height; i++)
		{
			g.setColor(r1 + (r2 - r1) * i / height, g1 + (g2 - g1) * i / height, b1 + (b2 - b1) * i / height);
			g.drawLine(left, top + i, right - 1, top + i);
		}
	}

	private static int rgb(int[] color)
	{
		return (color[0] << 16) | (color[1] << 8) | color[2];
	}

	/**
	 * The colour moved step / steps of the way towards white.
	 */
	private static int blend(int[] color, int step, int steps)
	{
		int[] mixed = new int[3];
		for (int i = 0; i < 3; i++)
		{
			mixed[i] = color[i] + (255 - color[i]) * step / steps;
		}
		return rgb(mixed);
	}
}
