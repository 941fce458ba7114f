/*
 * Final subclass of the activation client that takes a product id and exposes initialisation by
 * passing every argument unchanged to the parent.
 */
import com.norbelio.pas.client.PASClient;
import com.norbelio.pas.client.PASListener;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

final public class ActivationClient extends PASClient
{
    public ActivationClient(int productId)
    {
        super(productId);
    }

    public final boolean initPASClient(MIDlet rootApp, Displayable rootScreen, PASListener pasLis)
    {
        return super.initPASClient(rootApp, rootScreen, pasLis);
    }
}
