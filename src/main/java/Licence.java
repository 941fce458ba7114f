/*
 * Wraps the activation client in static methods used by the canvas and the MIDlet. init builds the
 * client and then does one of three things: shows an error screen, shows an activation screen and
 * maps keys, or starts the canvas directly when the product is already activated. The forms come
 * from a lazily built screenTable whose text is read from the /uitxt resource. commandAction
 * handles their soft keys by activating, resuming the canvas or exiting. dispatchKey forwards
 * mapped key presses to the client, and closeClient shuts it down at exit.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

final public class Licence implements CommandListener
{
    /**
     * Null until init creates it; every method that uses it checks for null first, so calls made
     * before init do nothing or report not activated.
     */
    private static ActivationClient pasClient;
    private static MIDlet midlet;
    private static Display2 canvas;
    /**
     * keyCodes[i] is forwarded to the client as gameKeys[i]; both arrays stay null unless init
     * reaches the mapping step.
     */
    private static int[] keyCodes;

    private static int[] gameKeys;

    /**
     * Row indices into screenTable, passed to showScreen.
     */
    private static int SCREEN_ERROR = 0;
    private static int SCREEN_ACTIVATE = 1;
    private static int SCREEN_STATUS = 2;
    /**
     * Rows of title, body text, left command and right command; built on the first showScreen
     * call.
     */
    private static Object[][] screenTable = null;

    private static Licence instance;

    private static Command menu1LeftCommand;
    private static Command menu1RightCommand;
    private static Command menu9LeftCommand;
    private static Command menu9RightCommand;
    private static Command exitCommand;

    /**
     * Returns true only when the product is activated. If the constructor throws, success stays
     * true but pasClient is null, so the activate screen is shown, key mapping is skipped and
     * false is returned. When the product is already activated the method returns before mapping
     * keys, so dispatchKey then forwards nothing.
     */
    public static boolean init(MIDlet midlet, Displayable d, Display2 canvas)
    {
        Licence.midlet = midlet;
        Licence.canvas = canvas;

        boolean success = true;
        try
        {
            pasClient = new ActivationClient(101);

            success = pasClient.initPASClient(midlet, d, null);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }

        if (!success)
        {
            showScreen(SCREEN_ERROR);

            return false;
        }
        else
        {
            if (pasClient == null || !pasClient.productIsActivated())
            {
                // If the application is not activated, show the 'Activate' screen

                showScreen(SCREEN_ACTIVATE);
            }
            else
            {
                // If the product is already activated, start the game as usual

                canvas.setUiFlag(false);
                // setUiFlag(false) followed by activate() starts the game thread with interaction
                // turned off.
                canvas.activate();

                return true;
            }
        }

        if (pasClient != null)
        {
            // Entries 0 to 9 are the MIDP KEY_NUM0 to KEY_NUM9 values, and entries 14 and 15 are
            // KEY_STAR and KEY_POUND. Each entry maps to the game key at the same index.
            keyCodes = new int[]
            {
                48,
                49,
                50,
                51,
                52,
                53,
                54,
                55,
                56,
                57,
                -1,
                -2,
                -3,
                -4,
                42,
                35,
            };

            gameKeys = new int[]
            {
                0,
                1,
                2,
                3,
                4,
                5,
                6,
                7,
                8,
                9,
                10,
                11,
                12,
                13,
                14,
                15,
            };

            for (int i = 0; i < Licence.keyCodes.length; ++i)
            {
               pasClient.mapKey(Licence.keyCodes[i], Licence.gameKeys[i]);
            }
        }

        // Only reached after the activate screen was shown; it reports the client's current
        // activation state.
        return isActivated();
    }

    public static boolean isActivated()
    {
        boolean activated = false;

        if (pasClient != null)
        {
            if (pasClient.productIsActivated())
            {
                activated = true;
            }
        }

        return activated;
    }

    // Softkey: Activate
    //
    public static void showActivation()
    {
        // Opens the client's activation menu when the product is not activated, otherwise its
        // product status screen.
        if (pasClient != null)
        {
            if (!pasClient.productIsActivated())
            {
                try
                {
                    pasClient.showActivationMainMenu();
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                pasClient.showProductStatus();
            }
        }
    }

    // Status when activated, status screen otherwise
    //
    public static void showStatusOrActivate()
    {
        if (pasClient == null)
        {
            return;
        }
        // Both branches end in handleBack, which may move the menu to mode 4.
        if (pasClient.productIsActivated())
        {
            pasClient.showProductStatus();
            canvas.handleBack();
        }
        else
        {
            showScreen(SCREEN_STATUS);
            canvas.handleBack();
        }
    }

    /**
     * True only when the client exists and showPlatformRequest returns without throwing.
     */
    public static boolean requestPlatform()
    {
        if (pasClient != null)
        {
            try
            {
                pasClient.showPlatformRequest();

                return true;
            }
            catch (Throwable e)
            {
                // The platform request failed

                return false;
            }
        }

        // PAS is not present

        return false;
    }

    /**
     * Linear search for the key code: only the first match is forwarded, and unmapped keys are
     * ignored.
     */
    public static void dispatchKey(int keyCode)
    {
        if (pasClient != null && keyCodes != null && gameKeys != null)
        {
            for (int i = 0; i < Licence.keyCodes.length; ++i)
            {
                if (keyCodes[i] == keyCode)
                {
                    pasClient.keyPressed(gameKeys[i]);
                    return;
                }
            }
        }
    }

    public static void closeClient()
    {
        if (pasClient != null)
        {
            try
            {
                pasClient.PASClose();
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * The left command of either form opens activation. The activate form's right command resumes
     * the canvas with interaction on, and the status form's right command just resumes it. Exit
     * closes the client and destroys the MIDlet.
     */
    public final void commandAction(Command command, Displayable arg1) {
        if (command == menu1LeftCommand || command == menu9LeftCommand) {
            // Activate
            showActivation();
        } else if (command == menu1RightCommand) {
            canvas.setUiFlag(true);
            canvas.activate();
        } else if (command == menu9RightCommand) {
            canvas.activate();
        } else if (command == exitCommand) {
            // Exit
            closeClient();
            midlet.notifyDestroyed();
        }
    }


    /**
     * Creates the listener instance and the command table on first use, then shows the form for
     * row id, adding only commands that are not null.
     */
    private static void showScreen(int id)
    {
        if(instance == null)
        {
            instance = new Licence();
        }
        if(screenTable == null)
        {
            instance.createCommands();
        }

        Form form = new Form((String)screenTable[id][0]);
        form.append((String)screenTable[id][1]);
        if(screenTable[id][2] != null)
        {
            form.addCommand((Command)screenTable[id][2]);
        }
        if(screenTable[id][3] != null)
        {
            form.addCommand((Command)screenTable[id][3]);
        }
        form.setCommandListener(instance);

        Display.getDisplay(midlet).setCurrent(form);
    }

    private void createCommands()
    {
        // The text is decoded as UTF-8 and every [NAME] is replaced by the MIDlet-Name property
        // before any line is looked up.
        byte[] data = readResource("/uitxt");
        String textData = "";
        try
        {
            textData = new String(data, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        textData = replaceAll(textData, "[NAME]", midlet.getAppProperty("MIDlet-Name"));

        // Command labels come from lines of the form MENU1_LSK:<label> in that text.
        menu1LeftCommand = new Command(findLine("MENU1_LSK:", textData), Command.OK, 1);
        menu1RightCommand = new Command(findLine("MENU1_RSK:", textData), Command.CANCEL, 1);

        menu9LeftCommand = new Command(findLine("MENU9_LSK:", textData), Command.OK, 1);
        menu9RightCommand = new Command(findLine("MENU9_RSK:", textData), Command.BACK, 1);

        exitCommand = new Command("exit", Command.EXIT, 1);

        // Row order must match SCREEN_ERROR, SCREEN_ACTIVATE and SCREEN_STATUS; the error row has
        // no left command.
        screenTable = new Object[][]
        {
            // Error screen
            { "Error", "The config file is error!", null, exitCommand },

            // Activate screen
            {
                findLine("MENU1_TITLE:", textData),
                findLine("MENU1_INFO:", textData),
                menu1LeftCommand,
                menu1RightCommand
            },

            // Status screen
            {
                findLine("MENU9_TITLE:", textData),
                findLine("MENU9_INFO:", textData),
                menu9LeftCommand,
                menu9RightCommand
            },
        };
    }

    /**
     * Returns the text after key up to the next newline, or null when key is absent; for the data
     * "MENU1_LSK:Buy\n" it returns "Buy".
     */
    private static String findLine(String key, String data)
    {
        int ind = data.indexOf(key);
        if (ind == -1)
        {
            return null;
        }
        int ind1 = data.indexOf("\n", ind);
        return data.substring(ind + key.length(), ind1);
    }

    /**
     * Replaces each occurrence by rebuilding the string around the first match and searching again
     * from the start until no match is found.
     */
    private static String replaceAll(String src, String pattern, String replace)
    {
        String A;
        String B;

        while (true)
        {
            int idx = src.indexOf(pattern);

            if (idx != -1)
            {
                A = src.substring(0, idx);
                B = src.substring(idx + pattern.length());
            }
            else
            {
                return src;
            }

            src = new StringBuffer().append(A).append(replace).append(B).toString();
        }
    }

    /**
     * Reads the whole resource into a buffer of available()+1 bytes that grows by 4096 whenever it
     * fills, then copies out exactly the bytes read. The spare byte lets a stream that reports its
     * full size finish without growing. A missing resource or any read error yields null.
     */
    private byte[] readResource(String resourceName)
    {
        try
        {
            InputStream resourceStream = getClass().getResourceAsStream(resourceName);

            if (resourceStream == null)
            {
                // A missing resource becomes an exception so that it takes the same null-returning
                // path as read errors.
                throw new IOException();
            }

            byte[] response = null;
            int offset = resourceStream.available();
            int length = offset + 1;

            response = new byte[(length)];
            offset = 0;

            int readCount;
            while((readCount = resourceStream.read(response, offset, response.length-offset)) != -1)
            {
                offset += readCount;

                if (offset == response.length)
                {
                    byte[] newBuffer = new byte[(response.length+4096)];

                    System.arraycopy(response, 0, newBuffer, 0, offset);

                    response = newBuffer;
                }
            }

            byte[] readData = new byte[offset];

            System.arraycopy(response, 0, readData, 0, readData.length);

            resourceStream.close();

            return readData;
        }
        catch (Exception e)
        {
            e.printStackTrace();

            return null;
        }
    }
}
