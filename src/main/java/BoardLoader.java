/*
 * Turns stored board data into 9x9 byte grids, either from an 81-character digit string or from a
 * binary resource under /data/ that holds boards back to back at 81 bytes each. loadBoard gets one
 * record through readBoardFile and lays its bytes out row by row. parseBoard does the same for a
 * string, one digit per cell. The kind argument chooses the resource file by its index into
 * boardNames, and the id chooses the record inside it.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BoardLoader {

    // pre-encoded 9x9 layouts (each string holds 81 digits, row by row)
    static String[] regionLayouts = new String[]{
        "000111222000111222000411252333414255333444555336474555636774888666777888666777888",
        "000011122000111222300111222333444552333444555633444555666777885666777888667778888",
        "000012222000111222031111152033444552333444555633444558637777758666777888666678888",
        "000011122000111225031112225033444225333444555366444558366677758366777888667778888",
        "000012222000113222011133332014433332114444477566664478566667778555677888555578888",
        "000111222000111222300411522330441552333444555633744855663774885666777888666777888",
        "000111112000011122330041222333444522633345552663444555666748855667778888677777888",
        "000012222003011222033411125033441125337444155367744558367774558666778588666678888",
        "001122222000111122000011125344445525333345555363344445367778888667777888666667788",
        "006666622000666222300062227330444277333444777338444177388851117888555111885555511",
        "000002222001143322011444332014444432618888832611888337615585537665555577666677777",
        "000111222000012222300111225334414455333414555333444555666678888666777888667777788",
        "000111112000111122000444222333342225333345555366645555666444888667777888677777888",
        "001111222000114222001114522003344552333345555633445588663477788666477888666777788",
        "000011111000051116220455166223445556233444556233344566227334866277738888777778888",
        "000112222001112522001114522300414555333444555333474885663477788663677788666677888",
        "111222333111122233112223333444555666444555666444555666777788800778880000777888000",
        "111222333111222333111522363444552663444555666744855666747885000777888000777888000",
        "111122333412222333411222333411555666444555666444555006777888006777888806777880000",
        "111222333111122333112222336444555366444555666447555666477888800777880000777888000"
    };
    /**
     * Indexed by kind. A kind outside 0..9 throws ArrayIndexOutOfBoundsException, which the
     * IOException handler does not catch.
     */
    private String[] boardNames = new String[]{"boardEasy", "boardNormal", "boardHard", "boardDpEasy", "boardDpNormal", "boardDpHard", "boardJ", "boardX", "boardC", "boardRain"};

    static byte[][] parseBoard(String d) {
        byte[][] b = new byte[9][9];
        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 9; x++) {
                // Cell (y, x) takes character y*9+x, so y=2, x=4 reads index 22. A non-digit
                // character throws NumberFormatException, and a string shorter than 81 characters
                // makes substring throw.
                b[y][x] = Byte.parseByte(d.substring(y * 9 + x, y * 9 + x + 1));
            }
        }
        return b;
    }

    public final byte[][] loadBoard(int kind, int id) {
        byte[] bs = readBoardFile(kind, id);
        byte[][] board = new byte[9][9];

        int k = 0;
        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 9; x++) {
                // k walks 0..80 in the same row-major order as parseBoard. Empty cells already
                // arrive as -1 from readBoardFile.
                board[y][x] = bs[k++];
            }
        }
        return board;
    }

    // reads board idx from the resource file (81 bytes each, 0 becomes -1)
    private byte[] readBoardFile(int kind, int idx) {
        byte[] bs = null;

        System.out.println(new StringBuffer().append(kind).append(" CBD readLocFile  ").append(idx).toString());

        // The buffer is made before the try, so if reading fails the caller still gets 81 bytes,
        // and any bytes not yet read stay 0.
        bs = new byte[9 * 9];
        try {
            InputStream is = this.getClass().getResourceAsStream(new StringBuffer().append("/data/").
                    append(this.boardNames[kind]).
                    append(".bin").toString());
            DataInputStream dis = new DataInputStream(is);
            // Skips the earlier records one byte at a time. For idx 3 this consumes 243 bytes
            // before the wanted board starts.
            for (int i = 0; i < idx * 81; i++) {
                dis.readByte();
            }
            for (int i = 0; i < 81; i++) {
                bs[i] = dis.readByte();
                // A stored 0 marks an empty cell and becomes -1, the empty value the rule checks
                // skip.
                if (bs[i] == 0) {
                    bs[i] = -1;
                }
            }
            dis.close();
            is.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return bs;
    }
}
