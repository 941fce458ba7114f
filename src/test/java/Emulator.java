import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.bouncycastle.crypto.CryptoException;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless host, as the README's start does, and reaches into
 * it: the game's classes live in the emulator's MIDlet class loader, so they are read by name.
 */
final class Emulator
{
	static void start() throws Exception
	{
		start("memory");
	}

	/**
	 * rms "memory" keeps the record stores for this run only; "file" keeps them under user.home.
	 */
	static void start(String rms) throws Exception
	{
		System.setProperty("java.awt.headless", "true");
		System.setProperty("microedition.locale", "en-US");
		String bc = new File(CryptoException.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		Headless.main(new String[] {"--rms", rms, "--appclasspath", "target/classes" + File.pathSeparator + bc,
				"--propertiesjad", "sudoku.jad", "--resizableDevice", "240", "320", "SudokuMIDlet"});
	}

	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

	/**
	 * Presses a key as the phone would and waits until the game loop has read it: the event thread
	 * has handed it to the canvas, the game takes it (clears the keys) or five frames pass, and the
	 * frame that read it ends.
	 */
	static void key(int code) throws Exception
	{
		display().keyPressed(code);
		display().keyReleased(code);
		events();
		int frame = num(game("Display2"), "cntFrame");
		await("the key " + code + " read", () -> num(game("Display2"), "heldKeys") == 0 || num(game("Display2"), "cntFrame") >= frame + 5 || ended());
		frames(1);
	}

	/**
	 * Waits until the event thread has handled every event put before this call.
	 */
	static void events() throws Exception
	{
		CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(done::countDown);
		await("the events", () -> done.getCount() == 0);
	}

	/**
	 * Waits until this many frames have ended, so that what the update under way began is done;
	 * a game loop that has ended runs no more.
	 */
	static void frames(int count) throws Exception
	{
		int frame = num(game("Display2"), "cntFrame");
		await(count + " frames", () -> num(game("Display2"), "cntFrame") >= frame + count || ended());
	}

	private static boolean ended() throws Exception
	{
		return get(get("Display2", "gameDisplay"), "loopNotFinished").equals(Boolean.FALSE);
	}

	static Object menuScreen() throws Exception
	{
		return get("MenuScreen", "instance");
	}

	static int mode() throws Exception
	{
		return ((Integer) get(menuScreen(), "mode")).intValue();
	}

	static void awaitMode(final int mode) throws Exception
	{
		await("mode " + mode, () -> mode() == mode);
		// setMode builds the mode's menu just after it sets the mode, in the same frame
		frames(1);
	}

	/**
	 * The first run as a trial user: Trial, RESUME, English chosen, sound on, then any key through
	 * the intro, outro and title to the main menu.
	 */
	static void toMainMenu() throws Exception
	{
		start();
		toMainMenuAfterStart();
	}

	/**
	 * Trial on the licence screen, then RESUME on the canvas the emulator hid once.
	 */
	static void trial() throws Exception
	{
		await("the licence screen", () -> current() instanceof javax.microedition.lcdui.Form);
		command("Trial");
		resume();
	}

	/**
	 * Back on the game canvas, which the emulator shows twice and hides once between, RESUME goes
	 * on once SUSPENDED shows.
	 */
	static void resume() throws Exception
	{
		await("the game canvas", () -> current() != null && current().getClass().getName().equals("Display2"));
		events();
		Object canvas = get("Display2", "gameDisplay");
		await("SUSPENDED", () -> Boolean.TRUE.equals(get(canvas, "suspended")));
		key(LEFT_SOFT);
		await("the game going on", () -> Boolean.FALSE.equals(get(canvas, "suspended")));
	}

	/**
	 * A start with no saved language asks for one first.
	 */
	static void toMainMenuAfterStart() throws Exception
	{
		trial();
		await("the language or sound question", () -> mode() == 0 || mode() == 1);
		if (mode() == 0)
		{
			frames(1);
			key(FIRE);
		}
		awaitMode(1);
		key(LEFT_SOFT);
		await("the main menu", () -> {
			if (mode() != 4)
			{
				key(FIRE);
			}
			return mode() == 4;
		});
	}

	static Object menu() throws Exception
	{
		return get(menuScreen(), "currentMenu");
	}

	static Object dialog() throws Exception
	{
		return get(menuScreen(), "dialog");
	}

	/**
	 * Turns the current ring or list to the item with this action and chooses it.
	 */
	static void choose(String action) throws Exception
	{
		await("a menu", () -> menu() != null);
		Object menu = menu();
		String[][] items = (String[][]) get(menu, "itemsTable");
		for (int i = 0; !items[selected(menu)][0].equals(action); i++)
		{
			if (i == items.length)
			{
				throw new AssertionError("no item " + action);
			}
			key(RIGHT);
		}
		key(FIRE);
	}

	static Object controller() throws Exception
	{
		return get(menuScreen(), "gameController");
	}

	static int state() throws Exception
	{
		return ((Integer) get(controller(), "state")).intValue();
	}

	static void awaitState(final int state) throws Exception
	{
		await("state " + state, () -> state() == state);
		frames(1);
	}

	static Object session() throws Exception
	{
		return get(controller(), "session");
	}

	/**
	 * From the main menu through Play, a mode and a difficulty to the board with the time running.
	 */
	static void play(String mode, int difficulty) throws Exception
	{
		choose("cmd_play");
		awaitState(100);
		choose(mode);
		awaitState(mode.equals("cmd_sdp") ? 101 : 103);
		for (int i = 0; i < difficulty; i++)
		{
			key(RIGHT);
		}
		choose("cmd_one");
		awaitState(102);
	}

	/**
	 * Walks the cursor over the board from its top-left corner and types the solution into every
	 * cell that is not given, as a player would.
	 */
	static void solve() throws Exception
	{
		Object game = session();
		byte[][] given = (byte[][]) get(get(game, "board"), "given");
		byte[][] solution = (byte[][]) get(get(game, "board"), "solution");
		for (int r = 0; r < 9; r++)
		{
			for (int c = 0; c < 9; c++)
			{
				final int row = r, col = c;
				await("the cursor at " + r + "," + c, () -> num(game, "selectedRow") == row && num(game, "selectedCol") == col);
				if (given[r][c] == -1)
				{
					key('0' + solution[r][c]);
				}
				if (r < 8 || c < 8)
				{
					key(RIGHT);
				}
				if (c == 8 && r < 8)
				{
					key(DOWN);
				}
			}
		}
	}

	/**
	 * The menu's selected item; a ring's index runs freely and is wrapped on reading. (Fields are
	 * read rather than methods called: the JDK's generated method accessors cannot be loaded
	 * through the emulator's MIDlet class loader.)
	 */
	static int selected(Object menu) throws Exception
	{
		int length = ((String[][]) get(menu, "itemsTable")).length;
		return (num(menu, "selectedIndex") % length + length) % length;
	}

	static DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable current()
	{
		return display().getCurrent();
	}

	/**
	 * Waits up to thirty seconds, long enough for a loaded machine, for the condition.
	 */
	static void await(String what, Callable<Boolean> condition) throws Exception
	{
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20))
		{
			if (Boolean.TRUE.equals(condition.call()))
			{
				return;
			}
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/**
	 * Waits for the value to become the expected one; fails with the last value read.
	 */
	static void awaitEquals(Object expected, Callable<?> actual) throws Exception
	{
		Object[] last = new Object[1];
		try
		{
			await(String.valueOf(expected), () -> expected.equals(last[0] = actual.call()));
		}
		catch (AssertionError e)
		{
			assertEquals(expected, last[0]);
		}
	}

	/**
	 * Waits for the question with this caption.
	 */
	static void awaitDialog(String caption) throws Exception
	{
		awaitEquals(caption, () -> dialog() == null ? null : get(dialog(), "configName"));
	}

	/**
	 * From the board through the pause menu and the quit question to the main menu.
	 */
	static void quitToMainMenu() throws Exception
	{
		key(RIGHT_SOFT);
		awaitMode(8);
		choose("cmd_mainmenu");
		awaitDialog("cfmQuit");
		key(LEFT_SOFT);
		awaitMode(4);
	}

	/**
	 * From the main menu through Exit and its question to the end of the MIDlet.
	 */
	static void exit() throws Exception
	{
		choose("cmd_exit");
		awaitDialog("cfmExit");
		javax.microedition.midlet.MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		key(LEFT_SOFT);
		// the game loop saves the records before the MIDlet reports itself destroyed
		await("the end of the MIDlet", () -> MIDletBridge.getMIDletContext(midlet) == null);
	}

	/**
	 * Fires the current screen's command with this label, as its soft key would.
	 */
	static void command(String label) throws Exception
	{
		Displayable d = current();
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		for (Object c : (Vector<?>) m.invoke(d))
		{
			if (((Command) c).getLabel().equals(label))
			{
				display().commandAction((Command) c, d);
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + d);
	}

	static Vector<?> commands() throws Exception
	{
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		return (Vector<?>) m.invoke(current());
	}

	static Class<?> game(String name) throws Exception
	{
		return Class.forName(name, true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
	}

	static Object get(Object target, String name) throws Exception
	{
		Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
		for (; c != null; c = c.getSuperclass())
		{
			try
			{
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(target instanceof Class ? null : target);
			}
			catch (NoSuchFieldException e)
			{
				// look in the superclass
			}
		}
		throw new AssertionError("no field " + name);
	}

	static int num(Object target, String name) throws Exception
	{
		return ((Number) get(target, name)).intValue();
	}

	static Object get(String className, String name) throws Exception
	{
		return get(game(className), name);
	}
}
