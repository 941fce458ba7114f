import java.util.Vector;

public final class ConfigEntry {
    String name;
    String type;
    Vector values;

    // global config store
    public static Vector loadedConfig;

    public ConfigEntry(String entryName, String entryType) {
        name = entryName;
        // The type is uppercased before the lookup. An unknown type is only reported, and the
        // entry is still built.
        type = entryType.toUpperCase();
        if (ListScreen.typeOf(type) == -1)
            System.out.println("Error: unknown component type " + entryType);
        values = new Vector();
    }

    // key/value pair at index i
    private String[] getRow(int i) {
        // Each row must be a String[] holding the key and then the value.
        return (String[]) values.elementAt(i);
    }

    // lookup value for given key. returns last match or ""
    public final String getValue(String key) {
        // Later rows with the same key win. A missing key yields "", and a null key throws.
        String result = "";
        for (int i = 0; i < values.size(); i++) {
            String[] row = getRow(i);
            if (key.equals(row[0])) {
                result = row[1];
            }
        }
        return result;
    }

    // dump full config row for debugging
    public final String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(type + " " + name + " size:" + values.size() + "\n");
        for (int i = 0; i < values.size(); i++) {
            sb.append("  --" + i + " " + getRow(i)[0] + " : " + getRow(i)[1] + "\n");
        }
        return sb.toString();
    }

    // read config blocks from cfg file
    public static void load(String source) {
        loadedConfig = null;
        BlockReader reader = new BlockReader();
        // No separator is added between "/cfg" and source.
        loadedConfig = reader.readBlocks("/cfg" + source);
    }
}
