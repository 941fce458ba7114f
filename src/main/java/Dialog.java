// A dialog, a label list
public final class Dialog extends LabelList {

    public Dialog(ConfigEntry locationInfo) {
        // Passes the entry straight to LabelList; this class adds nothing.
        super(locationInfo);
    }
}
