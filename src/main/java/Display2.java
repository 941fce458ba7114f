/*
 * Full-screen canvas that drives the MIDlet. activate() shows it and starts one thread in run(),
 * which calls update(), repaints synchronously and sleeps out the rest of each timeFrame. The loop
 * ends when requestStop() clears the loop flag, and run() then saves, closes the licence client
 * and destroys the MIDlet. keyPressed turns key codes into bit flags in the static heldKeys, which
 * are read through isKeyHeld, isAnyKeyHeld and isActionPressed and reset by clearKeys. hideNotify
 * pauses a running game or sets a suspended state that paint and update handle until the resume
 * key arrives. It also owns one MIDI Player and static helpers for images, data streams and
 * RecordStore records.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

final public class Display2
    extends Canvas
    implements Runnable
{
    public  static String versionId           = "1.0";
    public  static boolean fastStartup        = false;
    private static boolean largeScreen    = true;
    /**
     * With largeScreen true the screen is 240x320; false gives 176x208.
     */
    public  static int     screenWidth        = largeScreen ? 240 : 176;
    public  static int     screenHeight       = largeScreen ? 320 : 208;
    public  static int     timeFrame          = 20; // durata unui frame, in milisecunde
    /**
     * Derived from timeFrame: 1000 / 20 gives 50 frames per second.
     */
    public  static int     framesPerSecond    = 1000 / timeFrame;
    /**
     * Set by the constructor to the latest instance so that static code can reach the canvas.
     */
    public  static Display2       gameDisplay;
    private MIDlet     midlet;
    private boolean    alreadyStarted          = false;
    /**
     * Cleared only by requestStop(); run() leaves its loop at the end of the current frame and
     * then shuts the MIDlet down.
     */
    private boolean    loopNotFinished         = true;
    private boolean    suspended;
    /**
     * Holds the last nonzero key code, stored after -11 has been rewritten to -8.
     */
    public  static int lastKeyPressed          = 0;
    /**
     * Bit set of pressed keys. keyReleased does nothing, so bits stay set until clearKeys,
     * hideNotify or the resume step in update resets them.
     */
    private static int heldKeys              = 0;
    private MenuScreen menuScreen;
    public  static int cntFrame                = 0;
    private long       startTime               = 0;
    /**
     * When true, run() calls System.gc() after every frame.
     */
    public  static boolean freeMemoryRequested = false;
    public  static MenuBar menuBar = new MenuBar();

    /**
     * Prefix prepended to names passed to openDataStream; imagesLocation plays the same role for
     * loadImage.
     */
    private static String systemResources = "/data";
    private static String imagesLocation    = "/image";

    /**
     * Fills the whole screen with one colour, then draws either the SUSPENDED overlay or the menu
     * screen. Any Throwable is caught and dropped, so a painting error never leaves paint.
     */
    public final void paint(Graphics g)
    {
        try
        {
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(0x0002B8EC);
            g.setColor(0x00208928);
            g.fillRect(0, 0, screenWidth, screenHeight);
            if(this.suspended)
            {
                Font f = g.getFont();
                // The shift binds after the subtraction, so x is half the leftover width: on the
                // 240-wide screen a 90-pixel word starts at 75. Anchor 20 is Graphics.TOP |
                // Graphics.LEFT.
                drawOutlinedText(g, "SUSPENDED", screenWidth - f.stringWidth("SUSPENDED") >> 1, screenHeight - f.getHeight() >> 1, 20);
                drawOutlinedText(g, "RESUME", 2, screenHeight - f.getHeight() - 2, 20);
            }
            else
            {
                this.menuScreen.paint(g);
            }
        }
        catch(java.lang.Throwable t)
        {
            t.toString();
        }
    }

    /**
     * Fixed-step loop: each pass measures its own work and sleeps only for what remains of
     * timeFrame, so a pass that takes 20 ms or more goes straight into the next frame.
     */
    public final void run()
    {
        while(this.loopNotFinished)
        {
            try
            {
                this.startTime = System.currentTimeMillis();
                this.update();
                repaint();
                // serviceRepaints blocks until paint has run, so each frame is fully drawn before
                // its time is measured.
                serviceRepaints();
                // Wraps to 0 when the count reaches Integer.MAX_VALUE, keeping it nonnegative.
                if(++cntFrame >= Integer.MAX_VALUE)
                {
                    cntFrame = 0;
                }
                // Work time of this frame; for example, 7 ms of work gives a 13 ms sleep.
                long endTime = java.lang.System.currentTimeMillis() - this.startTime;
                if(endTime < timeFrame)
                {
                    try
                    {
                        Thread.sleep(timeFrame - endTime);
                    }
                    catch(InterruptedException t)
                    {
                        t.printStackTrace();
                    }
                }
                if(freeMemoryRequested)
                {
                    System.gc();
                }
            }
            catch(java.lang.Throwable t)
            {
                // A Throwable from one frame is dropped so the loop keeps running.
                t.toString();
            }
        }
        // Runs on the game thread after the loop ends, so state is saved before the licence client
        // is closed and the MIDlet is destroyed.
        saveAll();
        Licence.closeClient();
        this.midlet.notifyDestroyed();
    }

    /**
     * Char codes are compared with raw key codes; this works because the MIDP digit key codes
     * equal the digits' character codes.
     */
    private final int[] cheatSequence = {'1', '6', '8', '1', '6', '8', '1', '6', '8'};
    private int cheatIndex = 0;
    public  static boolean cheatMode = false;

    /**
     * Registers this instance as gameDisplay, switches to full-screen mode, reads the version from
     * the application properties and builds the menu screen. The game thread starts in activate(),
     * not here.
     */
    public Display2(MIDlet midlet)
    {
        this.midlet = midlet;
        gameDisplay = this;
        this.setFullScreenMode(true);
        versionId = midlet.getAppProperty("MIDlet-Version");
        midlet.getAppProperty("CheatMode");
        String moreGames = midlet.getAppProperty("EnableMoreGames");
        if(moreGames != null)
        {
            moreGames.toUpperCase().equals("ON");
        }
        midlet.getAppProperty("More-Games-Name");
        midlet.getAppProperty("More-Games");
        this.menuScreen = new MenuScreen();
    }

    /**
     * Every key goes first to the licence layer, then through the cheat check, then into heldKeys.
     * Keys with their own bit replace heldKeys, while direction and fire keys are ORed in.
     */
    public final void keyPressed( int keyCode )
    {
        Licence.dispatchKey( keyCode );

        // Key 0 on an activated product clears Settings.enabled before normal handling.
        if ( keyCode == Canvas.KEY_NUM0 && Licence.isActivated() )
        {
            Settings.enabled = false;
        }
        // Each matching key advances cheatIndex, and a wrong key resets it to 0 without counting
        // that key as a new start. For example, 1,6,8 three times toggles cheatMode, while 1,6,1
        // resets at the second 1.
        if( cheatIndex < this.cheatSequence.length )
        {
            if ( keyCode != 0 )
            {
                if ( keyCode == this.cheatSequence[ cheatIndex ] )
                {
                    cheatIndex++;
                    if ( cheatIndex == this.cheatSequence.length )
                    {
                        // Completing the sequence flips cheatMode, so entering it again turns
                        // cheat mode back off.
                        cheatMode = !cheatMode;
                        cheatIndex = 0;
                    }
                }
                else
                {
                    cheatIndex = 0;
                }
            }
        }
        if(keyCode != 0)
        {
            // -11 is folded into -8 so that both codes set the same 0x800 bit below.
            if(keyCode == -11)
            {
                keyCode = -8;
            }
            Display2.lastKeyPressed = keyCode;
            int gameAction = keyCode;
            boolean b = false;
            // Key -6 replaces all held bits with 0x400 alone, which is the exact value update()
            // needs to leave the suspended state.
            if (keyCode == -6)
            {
                b = true;
            }
            if(b)
            {
                Display2.heldKeys = 0x00000400;
                return;
            }
            b = false;
            if(keyCode == -7 || keyCode == -8)
            {
                b = true;
            }
            if(b)
            {
                Display2.heldKeys = 0x00000800;
                return;
            }
            // Star, pound and the digits 0, 1, 3, 7 and 9 each replace heldKeys with a single bit
            // and skip the game-action mapping.
            if(keyCode == KEY_STAR)
            {
                Display2.heldKeys = 0x00001000;
                return;
            }
            if(keyCode == KEY_POUND)
            {
                Display2.heldKeys = 0x00002000;
                return;
            }
            if(keyCode == KEY_NUM0)
            {
                Display2.heldKeys = 0x00004000;
                return;
            }
            if(keyCode == KEY_NUM1)
            {
                Display2.heldKeys = 0x00008000;
                return;
            }
            if(keyCode == KEY_NUM3)
            {
                Display2.heldKeys = 0x00010000;
                return;
            }
            if(keyCode == KEY_NUM7)
            {
                Display2.heldKeys = 0x00020000;
                return;
            }
            if(keyCode == KEY_NUM9)
            {
                Display2.heldKeys = 0x00040000;
                return;
            }
            // Only in mode 30 with session stage 2 or 9 do keys 2, 4, 6, 8 and 5 get their own
            // bits; elsewhere they go through getGameAction, which may turn them into directions.
            if(this.menuScreen != null && this.menuScreen.gameController != null && this.menuScreen.gameController.session != null && this.menuScreen.mode == 30 && (this.menuScreen.gameController.session.stage == 2 || this.menuScreen.gameController.session.stage == 9))
            {
                // In this mode these digits replace heldKeys with their own bits, so they are
                // never read as directions or fire.
                if(keyCode == KEY_NUM2)
                {
                    Display2.heldKeys = 0x00080000;
                    return;
                }
                if(keyCode == KEY_NUM4)
                {
                    Display2.heldKeys = 0x00100000;
                    return;
                }
                if(keyCode == KEY_NUM6)
                {
                    Display2.heldKeys = 0x00200000;
                    return;
                }
                if(keyCode == KEY_NUM8)
                {
                    Display2.heldKeys = 0x00400000;
                    return;
                }
                if(keyCode == KEY_NUM5)
                {
                    Display2.heldKeys = 0x00800000;
                    return;
                }
                // Remaining keys are mapped through getGameAction and ORed in, so several
                // direction bits can build up between clearKeys calls.
                gameAction = this.getGameAction(keyCode);
                if(gameAction == UP)
                {
                    Display2.heldKeys |= 0x00000001;
                }
                if(gameAction == DOWN)
                {
                    Display2.heldKeys |= 0x00000002;
                }
                if(gameAction == LEFT)
                {
                    Display2.heldKeys |= 0x00000004;
                }
                if(gameAction == RIGHT)
                {
                    Display2.heldKeys |= 0x00000008;
                }
                if(gameAction == FIRE)
                {
                    Display2.heldKeys |= 0x00000100;
                }
                return;
            }
            // Outside that mode, digits 2, 4, 6, 8 and 5 reach getGameAction and can set direction
            // or fire bits just as the arrow keys do.
            gameAction = this.getGameAction(keyCode);
            if(gameAction == UP)
            {
                Display2.heldKeys |= 0x00000001;
            }
            if(gameAction == DOWN)
            {
                Display2.heldKeys |= 0x00000002;
            }
            if(gameAction == LEFT)
            {
                Display2.heldKeys |= 0x00000004;
            }
            if(gameAction == RIGHT)
            {
                Display2.heldKeys |= 0x00000008;
            }
            if(gameAction == FIRE)
            {
                Display2.heldKeys |= 0x00000100;
            }
            return;
        }
    }

    /**
     * Empty: releasing a key does not clear its bit.
     */
    public final void keyReleased(int key)
    {
    }

    /**
     * True when any bit of keyMask is set, so a combined mask asks whether at least one of its
     * keys is held.
     */
    public static boolean isKeyHeld(int keyMask)
    {
        if ((heldKeys & keyMask) != 0)
            return true;
        return false;
    }

    /**
     * True when a key state is set and the last key code is neither -8 nor -11.
     */
    public static boolean isAnyKeyHeld()
    {
        if (heldKeys == 0)
            return false;
        if (Display2.lastKeyPressed == -8 || Display2.lastKeyPressed == -11)
            return false;
        return true;
    }

    public static boolean isActionPressed()
    {
        // 8388608 is 0x800000 (the bit for key 5 in mode 30), 256 is 0x100 (fire) and 1024 is
        // 0x400 (the bit for key -6).
        if (isKeyHeld(8388608) || isKeyHeld(256) || isKeyHeld(1024))
            return true;
        return false;
    }

    public static void clearKeys() {
        heldKeys = 0;
    }

    /**
     * Called when the canvas is hidden. Held keys are dropped and the player is released, so music
     * must be rebuilt by playMusic on resume.
     */
    public final void hideNotify()
    {
        heldKeys = 0;
        stopSound();
        // While a game is in play the game controller is paused instead of showing the
        // SUSPENDED screen.
        if ( this.menuScreen.isPlaying() )
        {
            this.menuScreen.gameController.pause();
        }
        else
        {
            this.suspended = true;
        }
    }

    /**
     * Coming back to the foreground goes through activate(), which reuses the running thread
     * instead of starting another.
     */
    public final void showNotify()
    {
        activate();
    }

    /**
     * Only sets the flag; the thread finishes its current frame, then saves and exits in run().
     */
    public final void requestStop()
    {
        this.loopNotFinished = false;
    }

    /**
     * While suspended, only the resume key is checked and the menu is not updated; otherwise one
     * menu update runs per frame.
     */
    private void update()
    {
        long cnt = java.lang.System.currentTimeMillis();

        if(this.suspended)
        {
            // key -6 (the RESUME soft key) ends the suspension
            if (heldKeys == 0x00000400)
            {
                // Music is rebuilt only if the last playMusic call looped indefinitely (-1) and
                // the menu allows music; playSound then also needs soundOn.
                if (loopCount == -1 && menuScreen.isMusicAllowed())
                {
                    gameDisplay.playMusic( 0, -1 );
                    playSound();
                }
                this.suspended = false;
                // Clears the resume bit so the menu does not see it on the next frame.
                heldKeys = 0;
            }
        }
        else
        {
            menuScreen.update();
        }
        cnt = java.lang.System.currentTimeMillis();
    }

    /**
     * Does nothing until MenuScreen has an instance; otherwise it saves the language and then the
     * game state.
     */
    public static void saveAll()
    {
        if ( MenuScreen.instance != null )
        {
            MenuScreen.instance.saveLanguage();
            MenuScreen.saveGameState();
        }
    }

    /**
     * Resolves the path under /image. An IOException is printed and null is returned, so callers
     * must handle a null image.
     */
    public static Image loadImage(String resourcePath) {
        Image img = null;
        try {
            String fullPath = imagesLocation + resourcePath;
            img = Image.createImage(fullPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return img;
    }

    public static DataInputStream openDataStream(String resourceName)
    {
        String resourcePath = systemResources + resourceName;
        // getResourceAsStream with an absolute path reads from the JAR, which is why the full path
        // starts with /data.
        InputStream inputStream = new String().getClass().getResourceAsStream(resourcePath);
        return new DataInputStream(inputStream);
    }

    public static TileMap openTileMap(String resourceName)
    {
        return new TileMap(resourceName);
    }

    public static void setClipToScreen( Graphics g )
    {
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Draws the top-left spriteWidth by spriteHeight area of img at destX, destY. Without a
     * transform it clips to that rectangle, draws the whole image and leaves the clip set there.
     * With a transform it resets the clip to the screen and uses drawRegion, which applies the
     * transform.
     */
    public static void drawImageRegion(
            Graphics g,
            Image img,
            int imgWidth,
            int imgHeight,
            int spriteWidth,
            int spriteHeight,
            int transform,
            int destX,
            int destY,
            int flags)
    {
        if( transform == Sprite.TRANS_NONE )
        {
            g.setClip( destX, destY, spriteWidth, spriteHeight );
            g.drawImage( img, destX, destY, flags );
        }
        else
        {
            setClipToScreen( g );
            g.drawRegion(img, 0, 0, spriteWidth, spriteHeight, transform, destX, destY, flags);
        }
    }

    /**
     * Draws the text four times in black at the diagonal one-pixel offsets, then once in yellow at
     * the exact position, which gives yellow text with a black outline.
     */
    private static void drawOutlinedText(Graphics g, String text, int x, int y, int anchor)
    {
        setClipToScreen( g );
        g.setColor( 0 );
        g.drawString( text, x - 1, y - 1, anchor );
        g.drawString( text, x - 1, y + 1, anchor );
        g.drawString( text, x + 1, y - 1, anchor );
        g.drawString( text, x + 1, y + 1, anchor );
        g.setColor( 0xFFFF00 );
        g.drawString( text, x, y, anchor );
    }


    /**
     * The single media player shared by playMusic, playSound and stopSound; null when no sound is
     * loaded.
     */
    Player player;
    /**
     * Loop count of the last playMusic call; update() restarts music after suspension only when
     * this is -1.
     */
    private int  loopCount = -1; //  infinite
    /**
     * Indexed by the id passed to playMusic; entry 0 is the menu music started on resume and by
     * sound toggling.
     */
    private String[] soundNames =
            {
                    "menu",   //  0
                    "stageClear",  //  1
                    "worry",  //  2
                    "fillRow",  //  3
                    "powerUp",  //  4
                    "error"  //  5
            };
    /**
     * Starts the prefetched player only when one exists, sound is on and the player is not already
     * started, so repeated calls do not restart it.
     */
    public final void playSound()
    {
        if ( player == null || !soundOn )
            return;
        try
        {
            final int state = player.getState();
            if ( state == 400 ) //STARTED
                return;

            System.out.println( "play sound ..." );
            player.start();
        }
        catch ( MediaException _e )
        {
            _e.printStackTrace();
        }
    }
    /**
     * Fully releases the player and sets it to null; after that, playSound does nothing until
     * playMusic builds a new player.
     */
    public final void stopSound()
    {
        if ( player == null )
            return;
        try
        {
            System.out.println( "stop sound ..." );
            player.stop();
            player.deallocate();
            player.close();
            player = null;
        }
        catch ( MediaException _e )
        {
            _e.printStackTrace();
        }
    }
    public static boolean soundOn = false;
    /**
     * Switching on rebuilds the menu music (id 0, looping) and starts it if the menu allows music;
     * switching off releases the player.
     */
    public final void toggleSound()
    {
        soundOn = !soundOn;
        if ( soundOn )  //  Play sound
        {
            // Music starts only when the screen allows music; otherwise toggling just flips the
            // flag.
            if ( menuScreen.isMusicAllowed() )
            {
                gameDisplay.playMusic( 0, -1 );
                playSound();
            }
        }
        else
        {
            stopSound();
        }
    }

    /**
     * Replace the RecordStore with the given name by one holding the buffer as a single record.
     */
    public static void saveRecord(String storeName, byte[] dat) {
        // Deleting first makes the new record record 1, the one loadRecord reads. A failed delete,
        // for example on a store that does not exist yet, is printed and ignored.
        if (dat == null)
        {
            return;
        }
        try
        {
            RecordStore.deleteRecordStore(storeName);
        }
        catch (RecordStoreException e)
        {
            e.printStackTrace();
        }
        System.out.println("Saved length: " + dat.length + " Byte");
        try
        {
            RecordStore rs = RecordStore.openRecordStore(storeName,
                                                                true);
            try
            {
                rs.addRecord(dat, 0, dat.length);
            }
            finally
            {
                // Closing in finally keeps the store from staying open when addRecord throws.
                rs.closeRecordStore();
            }
        }
        catch (RecordStoreException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Load a RecordStore record 1 by name; returns null when the store does not exist.
     */
    public static byte[] loadRecord(String storeName) {
        // Stays null when the store is missing or any RecordStore error occurs, so callers must
        // check for null.
        byte[] retour = null;

        try
        {
            RecordStore rs = RecordStore.openRecordStore(storeName,
                                                                false);
            try
            {
                retour = rs.getRecord(1);
            }
            finally
            {
                rs.closeRecordStore();
            }
        }
        catch (RecordStoreNotFoundException e)
        {
            System.err.println("RecordStoreNotFoundException");
        }
        catch (RecordStoreException e)
        {
            e.printStackTrace();
        }

        return retour;
    }

    /**
     * Releases the player, then asks the licence layer to make its platform request.
     */
    public final void shutdown()
    {
        stopSound();
        Licence.requestPlatform();
    }

    /**
     * Replaces any existing player with one for /sound/<name>.mid; for example, id 0 gives
     * /sound/menu.mid. The player is prefetched and its loop count set, but playSound is what
     * starts it. Load or media errors are printed.
     */
    public final void playMusic( int id, int loopCount )
    {
        int musicIndex = id;
        try
        {
            // The old player is closed first so that only one player exists at a time.
            if ( player != null )
            {
                player.stop();
                player.deallocate();
                player.close();
                player = null;
            }

            String path = "/sound/"+  soundNames[musicIndex] + ".mid";
            System.out.println("init sound " + path );
            // Load the MIDI file from the JAR.
            player = Manager.createPlayer( new String().getClass().getResourceAsStream( path ), "audio/midi" );
            player.prefetch();
            player.realize();
            // Remembered so update() can tell whether to restart music after a suspension; -1 asks
            // the player to loop indefinitely.
            this.loopCount = loopCount;
            player.setLoopCount( this.loopCount );
        }
        catch( IOException e )
        {
            e.printStackTrace();
        }
        catch( MediaException e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Clears Settings.enabled for an activated product, then switches the menu to mode 4 unless
     * the game controller is in state 100 or 103.
     */
    public final void handleBack()
    {
        if ( Licence.isActivated() )
        {
            Settings.enabled = false;
        }

        if ( MenuScreen.instance.gameController.state != 100 &&
             MenuScreen.instance.gameController.state != 103 )
        {
            MenuScreen.instance.setMode( 4 );
        }
    }

    public final void setUiFlag(boolean allowInteraction)
    {
        Settings.enabled = allowInteraction;
    }

    /**
     * The first call shows the canvas and starts the single game thread; later calls only bring
     * the canvas back if another screen is current. Settings.enabled is cleared first whenever the
     * product is activated, which overrides an earlier setUiFlag(true).
     */
    public final void activate()
    {
        if ( Licence.isActivated() )
        {
            Settings.enabled = false;
        }
        if (this.alreadyStarted) {
            if (Display.getDisplay(this.midlet).getCurrent() != this) {
                Display.getDisplay(this.midlet).setCurrent(this);
            }
        } else {
            this.alreadyStarted = true;
            Display.getDisplay(this.midlet).setCurrent(this);
            new Thread(this).start();
        }
    }

}
