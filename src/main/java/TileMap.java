/*
 * Reads a binary resource describing buttons built from tiles, where each tile is a list of (image
 * index, x, y) short triples, and tells a TileSet which images to request. The constructor reads
 * only the header's button count to size the per-button arrays. load() reads the full layout once.
 * createSprite may be called before or after load(); when it comes first, its image requests are
 * deferred to load(). computeBounds fills zero bounds from loaded image sizes once the tile set is
 * ready, and releaseTiles calls releaseImage for each triple of a button's tiles.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class TileMap
{
	protected TileSet tileSet;
	protected short[][] tileIndices;
	protected short[][] tileTriples;
	private short[][] animFrames;
	private short[][] animOffsets;
	protected short[][] bounds;
	// createSprite calls made before load(), per button; load() requests their images that often
	private int[] spriteCounts;
	private String resourcePath;
	
	public TileMap(String resourcePath)
	{
		this.resourcePath = resourcePath;
		this.tileSet = new TileSet("i", "p", "d");
		
		try
		{
			// The skipped 4 bytes are the flags int that load() reads; the short that follows is
			// the button count.
			DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/" + this.resourcePath));
			dis.skipBytes(4);
			short buttonCount = dis.readShort();
			this.tileIndices = new short[buttonCount][];
			this.bounds = new short[buttonCount][];
			this.spriteCounts = new int[buttonCount];
			dis.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		System.gc();
	}
	
	public final void load()
	{
		// A non-null tileTriples marks the layout as loaded, so a second call returns at once.
		if (this.tileTriples != null)
		{
			return;
		}
		
		try
		{
			DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/" + this.resourcePath));
			
			int flags = dis.readInt();
			short buttonCount = dis.readShort();
			// The stream layout is a flags int, a button count short and a tile count short, then
			// for each button a byte count followed by that many tile reference shorts.
			short tileCount = dis.readShort();
			
			this.tileTriples = new short[tileCount][];
			
			// Per tile, the number of sprites made so far that use it
			int[] tileUses = new int[tileCount];
			int buttonIndex = 0;
			
			for (int i = 0; i < buttonCount; i++)
			{
				// read() returns an unsigned byte, so a button holds at most 255 tile references.
				int numTilesInButton = dis.read();
				this.tileIndices[i] = new short[numTilesInButton];
				
				// A button with null bounds had no createSprite call before load(), so its tiles
				// add no uses; both branches read the same shorts.
				if (this.bounds[i] == null)
				{
					for (int j = 0; j < numTilesInButton; j++)
					{
						this.tileIndices[i][j] = dis.readShort();
					}
				}
				else
				{
					for (int j = 0; j < numTilesInButton; j++)
					{
						this.tileIndices[i][j] = dis.readShort();
						// The low 12 bits of a reference are the tile index, so 0x1005 refers to
						// tile 5; this class ignores the upper bits.
						int tileIndex = this.tileIndices[i][j] & 0xFFF;
						// For example, a button created twice before load() that references tile 7
						// adds 2 to tileUses[7], and a tile shared by two such buttons gets the
						// sum of both.
						tileUses[tileIndex] += this.spriteCounts[i];
					}
				}
			}
			
			// Bit 0 of the header flags: animation data follows each tile
			if ((flags & 0x1) != 0)
			{
				this.animFrames = new short[tileCount][];
				this.animOffsets = new short[tileCount][];
				
				buttonIndex = 0;
				
				for (int i = 0; i < tileCount; i++)
				{
					int numElements = dis.read();
					// numElements counts triples, so 3 triples mean 9 shorts.
					this.tileTriples[i] = new short[numElements * 3];
					
					// Both branches read the same number of shorts, so the stream stays aligned.
					// Only used tiles request their images, once per use.
					if (tileUses[i] > 0)
					{
						for (int j = 0; j < this.tileTriples[i].length; )
						{
							this.tileTriples[i][j] = dis.readShort();
							for (int k = 0; k < tileUses[i]; k++)
							{
								tileSet.requestImage(this.tileTriples[i][j]);
							}
							// j steps past the image index, and then x and y are stored without
							// any request.
							j++;
							this.tileTriples[i][j++] = dis.readShort();
							this.tileTriples[i][j++] = dis.readShort();
						}
					}
					else
					{
						for (int j = 0; j < this.tileTriples[i].length; j++)
						{
							this.tileTriples[i][j] = dis.readShort();
						}
					}
					
					int numFrames;
					if ((numFrames = dis.read()) > 0)
					{
						// Each frame record is four shorts, so a numFrames of 2 reads 8 shorts.
						this.animFrames[i] = new short[numFrames << 2];
						for (int j = 0; j < this.animFrames[i].length; j++)
						{
							this.animFrames[i][j] = dis.readShort();
						}
					}
					
					int numOffsets;
					if ((numOffsets = dis.read()) > 0)
					{
						// Offset records are also four shorts each, and a zero count leaves that
						// tile's entry null.
						this.animOffsets[i] = new short[numOffsets << 2];
						for (int j = 0; j < this.animOffsets[i].length; j++)
						{
							this.animOffsets[i][j] = dis.readShort();
						}
					}
				}
			}
			else
			{
				// Without bit 0, the tile records hold only triples, and animFrames and
				// animOffsets stay null.
				for (int i = 0; i < tileCount; i++)
				{
					int numElements = dis.read();
					this.tileTriples[i] = new short[numElements * 3];
					
					if (tileUses[i] > 0)
					{
						for (int j = 0; j < this.tileTriples[i].length; )
						{
							this.tileTriples[i][j] = dis.readShort();
							for (int k = 0; k < tileUses[i]; k++)
							{
								tileSet.requestImage(this.tileTriples[i][j]);
							}
							j++;
							this.tileTriples[i][j++] = dis.readShort();
							this.tileTriples[i][j++] = dis.readShort();
						}
					}
					else
					{
						for (int j = 0; j < this.tileTriples[i].length; j++)
						{
							this.tileTriples[i][j] = dis.readShort();
						}
					}
				}
			}
			
			dis.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		System.gc();
	}
	
	public final boolean computeBounds()
	{
		// Returns false and changes nothing until the tile set is ready, so callers have to try
		// again later.
		if (!this.tileSet.isReady())
		{
			return false;
		}
		
		for (int buttonIndex = this.bounds.length - 1; buttonIndex >= 0; --buttonIndex)
		{
			// Only buttons whose bounds are still all zero get measured
			if (this.bounds[buttonIndex] == null || this.bounds[buttonIndex][0] != 0 || this.bounds[buttonIndex][1] != 0
					|| this.bounds[buttonIndex][2] != 0 || this.bounds[buttonIndex][3] != 0)
			{
				continue;
			}
			
			int minX = Integer.MAX_VALUE;
			int minY = Integer.MAX_VALUE;
			int maxX = -Integer.MAX_VALUE;
			int maxY = -Integer.MAX_VALUE;
			
			// Bounds are minX, minY, maxX and maxY over every loaded image's rectangle; triples
			// whose image is null are skipped but still advance by three shorts.
			for (int tileRef = tileIndices[buttonIndex].length - 1; tileRef >= 0; --tileRef)
			{
				int tileIndex = tileIndices[buttonIndex][tileRef] & 0xFFF;
				
				if (tileTriples[tileIndex] != null)
				{
					short[] triples = tileTriples[tileIndex];
					
					for (int i = 0; i < triples.length; )
					{
						int imgIdx = triples[i++];
						
						if (tileSet.images[imgIdx] == null)
						{
							i += 2;
						}
						else
						{
							// x is shifted right arithmetically by 2, so a stored 40 gives 10 and
							// -6 gives -2, while y is used as stored.
							int xPos = triples[i++] >> 0x2;
							
							if (xPos < minX)
							{
								minX = xPos;
							}
							
							int yPos = triples[i++];
							
							if (yPos < minY)
							{
								minY = yPos;
							}
							
							int xEnd = xPos + tileSet.images[imgIdx].getWidth();
							
							if (xEnd > maxX)
							{
								maxX = xEnd;
							}
							
							int yEnd = yPos + tileSet.images[imgIdx].getHeight();
							
							if (yEnd > maxY)
							{
								maxY = yEnd;
							}
						}
					}
				}
			}
			
			// Once any of the four values is nonzero, later calls skip this button, so each button
			// is measured at most once.
			bounds[buttonIndex][0] = (short) minX;
			bounds[buttonIndex][1] = (short) minY;
			bounds[buttonIndex][2] = (short) maxX;
			bounds[buttonIndex][3] = (short) maxY;
		}
		
		return true;
	}
	
	public final Button createSprite(int buttonIndex)
	{
		// bounds are created lazily as all zeros; this marks the button for computeBounds and lets
		// load() count its sprite uses.
		if (this.bounds[buttonIndex] == null)
		{
			this.bounds[buttonIndex] = new short[4];
		}
		
		// Before load() has run, the image requests are left to load(), which makes them once for
		// each such call.
		if (this.tileTriples == null)
		{
			this.spriteCounts[buttonIndex]++;
		}
		else
		{
			for (int i = 0; i < this.tileIndices[buttonIndex].length; i++)
			{
				int tileIndex = this.tileIndices[buttonIndex][i] & 0xFFF;
				int numTriples = this.tileTriples[tileIndex].length / 3;
				
				for (int j = 0; j < numTriples; j++)
				{
					// (j << 1) + j equals 3*j, the image index of triple j, so j = 2 reads element
					// 6.
					this.tileSet.requestImage(this.tileTriples[tileIndex][(j << 1) + j]);
				}
			}
		}
		
		return new Button(this, buttonIndex, true);
	}
	
	public final void releaseTiles(int buttonIndex)
	{
		for (int i = 0; i < tileIndices[buttonIndex].length; i++)
		{
			int tileIndex = tileIndices[buttonIndex][i] & 0xFFF;
			
			// The loop steps by 3 over the image-index positions and releases each triple's image
			// once, matching the one request per triple made by each createSprite call.
			for (int j = 0; j < tileTriples[tileIndex].length; j += 3)
			{
				tileSet.releaseImage(tileTriples[tileIndex][j]);
			}
		}
	}
}
