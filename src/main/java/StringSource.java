import java.io.DataInputStream;
import java.io.IOException;

// Loads the game's texts and caches them
public final class StringSource {

    private String[] cachedTexts;
    /** path of the shown texts */
    private String textPath = "/text.dat";

    // reads a length-prefixed string from the stream and unescapes it
    private static String readText(DataInputStream is) {
        String text = null;
        try {
            // Each entry is a 2-byte length followed by that many UTF-8 bytes. A read error gives
            // null.
            byte[] buffer = new byte[is.readShort()];
            is.readFully(buffer);
            text = new String(buffer, "UTF-8");
            text = BlockReader.unescape(text);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return text;
    }

    // reads one text by index
    private String loadText(int id) {
        String result = null;
        DataInputStream textDis = Display2.openDataStream(this.textPath);
        int size = 0;
        try {
            // The file starts with a 2-byte count and then a 4-byte offset per text, counted from
            // the file start. For id 3 the offset sits at byte 14, and after reading it the stream
            // is at 18, so the skip is offset minus 18.
            int locationInfoOffset = 2 + (id << 2);
            textDis.skip(locationInfoOffset);
            int locationInfo = textDis.readInt();
            locationInfoOffset += 4;
            textDis.skip(locationInfo - locationInfoOffset);
            result = readText(textDis);
            System.out.println(new StringBuffer().append("load text:").append(result).toString());
            textDis.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return result;
    }

    // reads all texts and caches them in memory
    public final void loadAllTexts() {
        DataInputStream textDis = Display2.openDataStream(this.textPath);
        try {
            short count = textDis.readShort();
            System.out.println(new StringBuffer().append("count: ").append(count).toString());
            // Reads in order after the offset table, so entries must follow it in id order.
            textDis.skip(count << 2);
            this.cachedTexts = new String[count];

            for (int i = 0; i < this.cachedTexts.length; i++) {
                this.cachedTexts[i] = readText(textDis);
                System.out.println(new StringBuffer().append("text:").append(this.cachedTexts[i]).toString());
            }

            textDis.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    // gets text id, reading it now if it was not loaded before
    public final String getText(int id) {
        // Without loadAllTexts, every call reopens the file.
        return this.cachedTexts != null ? this.cachedTexts[id] : loadText(id);
    }
}
