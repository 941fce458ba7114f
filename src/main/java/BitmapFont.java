import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Bitmap font loader and renderer.
// Reads char widths from .chw files, renders using glyph map images.
public final class BitmapFont {
    private int height;          // glyph height
    private int spaceWidth;      // advance used for glyphs with zero width
    private int baseline;
    private int lineHeight;
    private int padding;

    private byte[] charWidths;   // per-glyph width from .chw
    private int[] charOffsetX;   // source X in glyph map
    private int[] charOffsetY;   // source Y in glyph map
    private Image image;

    private boolean useSystemFont;
    private Font systemFont;
    private boolean boldEnabled = false;

    /**
     * Starts on the default system font. Only a complete initGlyphs switches to the bitmap font.
     */
    public BitmapFont() {
        useSystemFont = true;
        systemFont = Font.getDefaultFont();
        padding = 0;
    }

    // loads font from /fonts/<name>.chw (widths) and /fonts/<name>.png (glyphs)
    public final void loadFont(String fontName) {
        // Holds one width per glyph index. If the stream yields fewer than 224 bytes the rest stay
        // zero, and those glyphs advance by spaceWidth.
        byte[] fontWidths = new byte[224];
        Image fontImage = null;
        try {
            if (fontName.equals("font_sm_grey")) {
                // the grey variant uses the widths of font_sm
                getClass().getResourceAsStream("/fonts/font_sm.chw").read(fontWidths);
                fontImage = Image.createImage("/fonts/" + fontName + ".png");
            } else {
                getClass().getResourceAsStream("/fonts/" + fontName + ".chw").read(fontWidths);
                fontImage = Image.createImage("/fonts/" + fontName + ".png");
            }
        } catch (Exception ex) {
            System.out.println("Load Font " + fontName + " Error!");
            ex.printStackTrace();
        }
        initGlyphs(fontWidths, fontImage);
    }

    // compute glyph offsets by laying the glyphs out row by row across the image width
    private void initGlyphs(byte[] widthData, Image fontImage) {
        try {
            int col = 0;
            int row = 0;
            charWidths = widthData;
            image = fontImage;
            charOffsetX = new int[224];
            charOffsetY = new int[224];
            int imgWidth = image.getWidth();
            for (int i = 0; i < 224; i++) {
                // Starts a new row when the glyph would overrun the image width. Example: image
                // width 100, col 95 and a glyph 8 wide put the glyph at x 0 on the next row.
                if (col + charWidths[i] > imgWidth) {
                    col = 0;
                    row++;
                }
                charOffsetX[i] = col;
                charOffsetY[i] = row;
                col += charWidths[i];
            }
            height = image.getHeight();
            for (int i = 0; i < 224; i++) {
                // Turns row numbers into pixel offsets, so row 2 with a 12 px high image begins at
                // y 24.
                charOffsetY[i] *= height;
            }
            lineHeight = height;
            spaceWidth = 3;
            baseline = 0;
            // Any exception above, such as a null image after a failed load, skips this and leaves
            // the system font in use.
            useSystemFont = false;
        } catch (Exception ex) {
        }
    }

    public final int getHeight() {
        if (useSystemFont) return systemFont.getHeight();
        return lineHeight;
    }

    public final int getStringWidth(String text) {
        return measureWidth(text);
    }

    // map a character to its glyph index.
    // ASCII from 32 maps to index 0; characters above 127 are shifted down a further 34 slots
    private static int glyphIndex(char ch) {
        // Usable characters are 32 to 289. Below 32 the index is negative and above 289 it passes
        // 223, so the width and offset lookups throw. Example: 'A' (65) gives 33, and 200 gives
        // 134.
        if (ch <= 127) return ch - 32;
        return (ch - 32) - 34;
    }

    // split text into lines that fit maxWidth, breaking at spaces and newlines
    public final String[] wrapText(String text, int maxWidth) {
        Vector lines = new Vector();
        int linesFitted = 0;
        int lastBreak = 0;
        while (lastBreak < text.length()) {
            int lineStart = lastBreak;
            // skip leading spaces, and a newline directly after one
            while (lineStart < text.length() && text.charAt(lineStart) == 32) {
                lineStart++;
                if (lineStart < text.length() && text.charAt(lineStart) == 10) {
                    lineStart++;
                }
            }
            lastBreak = findLineEnd(text, lineStart, maxWidth);
            lines.addElement(text.substring(lineStart, lastBreak));
            // A newline that ended the line is consumed here. A space is left for the
            // leading-space skip on the next pass.
            if (lastBreak >= text.length() || text.charAt(lastBreak) != 10) {
            } else {
                lastBreak++;
            }
        }
        String[] result = new String[lines.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (String)lines.elementAt(i);
        }
        return result;
    }

    // find where the current line ends (newline or wrap at maxWidth)
    private int findLineEnd(String text, int start, int maxWidth) {
        int lineEnd = start;
        int nextNewLine = text.indexOf('\n', start);
        int nextSpace = text.indexOf(' ', start);
        // A newline before any space ends the line with no width check.
        if (nextNewLine != -1 && (nextNewLine < nextSpace || nextSpace == -1)) {
            lineEnd = nextNewLine;
        } else {
            if (nextSpace != -1) {
                // Extends the line one word at a time while the text up to the candidate break is
                // strictly narrower than maxWidth. A first word that is too wide is a line of its
                // own.
                while (measureWidth(text.substring(start, nextSpace)) < maxWidth) {
                    lineEnd = nextSpace;
                    if (nextSpace == nextNewLine || nextSpace == text.length()) {
                        break;
                    }
                    nextSpace = text.indexOf(' ', nextSpace + 1);
                    // A newline that comes before the next space becomes the next candidate, so
                    // the loop stops there.
                    if (nextNewLine != -1 && (nextNewLine < nextSpace || nextSpace == -1)) {
                        nextSpace = nextNewLine;
                    }
                    if (nextSpace == -1) {
                        nextSpace = text.length();
                    }
                }
                if (lineEnd == start) {
                    lineEnd = nextSpace;
                }
            } else {
                // With no space or newline left, the remainder is one line whatever its width.
                lineEnd = text.length();
            }
        }
        return lineEnd;
    }

    private int measureWidth(String text) {
        if (useSystemFont) return systemFont.stringWidth(text);
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            byte glyphW = charWidths[glyphIndex(text.charAt(i))];
            // Zero-width entries, including the space glyph, advance by spaceWidth.
            if (glyphW == 0) {
                width += spaceWidth;
            } else {
                width += glyphW;
            }
        }
        return width;
    }

    // draws text by blitting each glyph through a clip rectangle
    public final void drawString(Graphics g, String text, int x, int y) {
        if (useSystemFont) {
            g.setFont(systemFont);
            g.setColor(0x000000);
            Display2.setClipToScreen(g);
            // 4 | 16 is Graphics.LEFT | TOP, so x, y is the top-left corner of the text.
            g.drawString(text, x, y, 4 | 16);
            return;
        }
        // save original clip; restored after drawing
        int origX = g.getClipX();
        int origY = g.getClipY();
        int origW = g.getClipWidth();
        int origH = g.getClipHeight();
        int screenW = Display2.screenWidth;
        int drawX = x;
        int drawY = y;
        // This local padding shadows the field. Every glyph is drawn one pixel lower, and the clip
        // is one pixel taller to keep its bottom row.
        int padding = 1;
        try {
            int charCount = text.length();
            int textWidth = measureWidth(text);
            for (int i = 0; i < charCount; i++) {
                char ch = text.charAt(i);
                int gi = glyphIndex(ch);
                byte cw = charWidths[gi];
                if (cw != 0) {
                    // clip to individual char
                    g.setClip(drawX, drawY, cw, height + padding);
                    g.drawImage(image, drawX - charOffsetX[gi],
                            drawY - charOffsetY[gi] + padding, 4 | 16);
                    drawX += cw;
                } else {
                    drawX += spaceWidth;
                }
            }
        } catch (Exception e) {
        }
        // restore clip
        g.setClip(origX, origY, origW, origH);
    }

    public final void drawStringCenteredX(Graphics g, String text, int y) {
        int screenW = Display2.screenWidth;
        // Halves the leftover width. A 240 px screen and 100 px of text give x 70.
        drawString(g, text, (screenW - measureWidth(text)) >> 1, y);
    }

    public final void drawStringCenteredOnScreen(Graphics g, String text, int y) {
        // same as drawStringCenteredX but also vertically centered on y
        int screenW = Display2.screenWidth;
        drawString(g, text, (screenW - measureWidth(text)) >> 1, y - (getHeight() >> 1));
    }

    public final void drawStringCentered(Graphics g, String text, int x, int y) {
        drawString(g, text, x - (measureWidth(text) >> 1), y - (getHeight() >> 1));
    }
}
