/*
 * Plays and draws a frame animation stored in a shared TileMap. The sequence index selects one row
 * of tileIndices. In each entry, the low 12 bits pick a tile list in tileTriples and bits 12 to 15
 * give how many extra advance calls the frame is held. advance steps through the row, stopping or
 * wrapping at the end, while setFrame jumps to a frame and makes the next advance reload that
 * frame's hold count. drawFlags draws the current frame's tiles with optional flips, plus overlays
 * driven by static fields of ImageMenu.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Button {

    private TileMap tileMap;

    private int frameIndex;
    /**
     * Ticks left before the frame changes; advance counts it down to 0 and then moves on.
     */
    private int frameTicks;

    private byte flags; // bit 0: reversed, bit 1: isFrameInitialized, bit 2: looping

    private boolean finished = false;
    private int sequence;

    protected Button(TileMap tileMap, int sequence, boolean looping) {
        this.tileMap = tileMap;
        this.sequence = sequence;
        if (looping) this.flags |= 0x04;
    }

    public final int getFrameCount() {
        return tileMap.tileIndices[sequence].length;
    }

    public final boolean isLastFrame() {
        // An empty sequence also counts as being on its last frame.
        return frameIndex == tileMap.tileIndices[sequence].length - 1 ||
                tileMap.tileIndices[sequence].length == 0;
    }

    public final void setLooping(boolean looping) {
        if (looping) {
            this.flags |= 0x04;
        } else {
            this.flags &= ~(0x04);
        }
    }

    public final boolean isFinished() {
        return finished;
    }

    /**
     * Trace for a frame with hold count 2: the first call loads 2 and decrements to 1, the second
     * reaches 0, the third moves on, so the frame lasts three calls. A non-looping sequence sets
     * finished at its end and stays on the end frame.
     */
    public final void advance() {
        if (tileMap.tileIndices[sequence].length == 0) { // empty
            this.finished = true;
            return;
        }

        // Bit 1 is clear after construction and after setFrame, so the hold count is read here
        // from whichever frame is now selected.
        if ((flags & 0x02) == 0) {
            this.frameTicks = (tileMap.tileIndices[sequence][this.frameIndex] >> 12) & 0xF;
            this.flags |= 0x02;
        }

        if ((flags & 0x01) == 0) { // Not reversed
            if (frameTicks == 0) {
                if (frameIndex == tileMap.tileIndices[sequence].length - 1) {
                    if ((flags & 0x04) != 0) { // Loop
                        frameIndex = 0;
                        this.frameTicks = (tileMap.tileIndices[sequence][this.frameIndex] >> 12) & 0xF;
                    } else {
                        this.finished = true;
                    }
                } else {
                    frameIndex++;
                    this.frameTicks = (tileMap.tileIndices[sequence][this.frameIndex] >> 12) & 0xF;
                }
            } else {
                frameTicks--;
            }
        } else { // Reversed
            if (frameTicks == 0) {
                if (frameIndex == 0) {
                    if ((flags & 0x04) != 0) { // Loop
                        frameIndex = tileMap.tileIndices[sequence].length - 1;
                        this.frameTicks = (tileMap.tileIndices[sequence][this.frameIndex] >> 12) & 0xF;
                    } else {
                        this.finished = true;
                    }
                } else {
                    this.frameIndex--;
                    this.frameTicks = (tileMap.tileIndices[sequence][this.frameIndex] >> 12) & 0xF;
                }
            } else {
                frameTicks--;
            }
        }
    }

    public final void setFrame(int frameIndex) {
        // Clearing bit 1 makes the next advance read the new frame's hold count instead of
        // continuing the old countdown.
        this.finished = false;
        this.frameIndex = frameIndex;
        flags &= ~(0x02);
    }

    public final void draw(Graphics graphics, int x, int y) {
        drawFlags(graphics, x, y, 0);
    }

    /**
     * The flags parameter shadows the field: its bit 0 mirrors the sprite about baseX and bit 1
     * flips it about baseY, and each tile's own flip bits are XORed with these.
     */
    public final void drawFlags(Graphics graphics, int baseX, int baseY, int flags) {
        if (tileMap.tileIndices[sequence].length == 0) return;
        Image image = null;
        int x = 0;
        int y = 0;
        // Each tile takes three shorts: an image id, an x offset shifted left by 2 with flip bits
        // in its low two, and a y offset.
        final short[] tiles = tileMap.tileTriples[
                (tileMap.tileIndices[sequence][frameIndex]) & 0xFFF];
        for (int i = 0; i < tiles.length; ) {
            final int id = tiles[i++];
            image = tileMap.tileSet.images[id];
            // A tile with no loaded image is skipped by jumping over its two coordinate entries.
            if (image == null) {
                i += 2;
                continue;
            }
            // low two bits of the x entry hold the tile's own flip flags
            final int f = tiles[i] & 3;
            // When mirrored, the offset runs leftward and the tile width is subtracted, so baseX
            // 50, offset 10 and width 8 give x 32.
            if ((flags & 1) != 0) {
                x = baseX - (tiles[i++] >> 2) - image.getWidth();
            } else {
                x = baseX + (tiles[i++] >> 2);
            }
            if ((flags & 2) != 0) {
                y = baseY - tiles[i++] - image.getHeight();
            } else {
                y = baseY + (tiles[i++]);
            }
            
            // While ImageMenu.drawingSpecial is set, the first tile with an image is replaced by a
            // menu image chosen by specialDirection. Both fields are then reset and the method
            // returns, drawing no further tiles and no lock overlay.
            if (ImageMenu.drawingSpecial) {
				if (ImageMenu.specialDirection == 1) graphics.drawImage(MenuScreen.moreGamesImages[0], x, y,
						0);
				else if (ImageMenu.specialDirection == 2) graphics.drawImage(MenuScreen.buyImages[0], x, y,
						0);
				else if (ImageMenu.specialDirection == (byte) -1) graphics.drawImage(MenuScreen.moreGamesImages[1], x, y,
						0);
				else if (ImageMenu.specialDirection == -2) graphics.drawImage(MenuScreen.buyImages[1], x, y,
						0);
				ImageMenu.drawingSpecial = false;
				ImageMenu.specialDirection = 0;
				return;
			}

            // 1 mirrors horizontally, 2 flips vertically (mirror plus a half turn), and 3 applies
            // both, which is a plain 180 degree turn.
            switch  (f ^ flags) {
                case 0:
                    graphics.drawImage(image, x, y, 0);
                    break;
                case 1:
                    graphics.drawRegion(image, 0, 0,
                            image.getWidth(), image.getHeight(),
                            Sprite.TRANS_MIRROR, x, y,
                            0);
                    break;
                case 2:
                    graphics.drawRegion(image, 0, 0,
                            image.getWidth(), image.getHeight(),
                            Sprite.TRANS_MIRROR_ROT180, x, y,
                            0);
                    break;
                case 3:
                    graphics.drawRegion(image, 0, 0,
                            image.getWidth(), image.getHeight(),
                            Sprite.TRANS_ROT180, x, y,
                            0);
                    break;
            }
        }
        // After all tiles, a specialPhase of 2 or 3 draws lockImages[0] or [1] at the last tile
        // position, shifted 4 or 6 pixels right. The phase is then cleared, so it affects one draw
        // only.
        if (ImageMenu.specialPhase == 2 || ImageMenu.specialPhase == 3) {
            graphics.drawImage(MenuScreen.lockImages[ImageMenu.specialPhase - 2], x + (2*ImageMenu.specialPhase), y, 0);
            ImageMenu.specialPhase = (byte) 0;
        }
    }

    private short[] getBounds() {
        // Each bounds row holds left, top, right and bottom, so width is r[2] - r[0] and height is
        // r[3] - r[1].
        return tileMap.bounds[sequence];
    }

    public final int getWidth() {
        final short[] r = getBounds();
        return r[2] - r[0];
    }

    public final int getHeight() {
        final short[] r = getBounds();
        return r[3] - r[1];
    }
}
