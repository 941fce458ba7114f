import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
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
	 * Presses a key as the phone would and gives the game loop a few frames to read it.
	 */
	static void key(int code) throws Exception
	{
		display().keyPressed(code);
		display().keyReleased(code);
		Thread.sleep(150);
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
		// setMode builds the mode's menu just after it sets the mode
		Thread.sleep(100);
	}

	/**
	 * The first run as a trial user: Trial, RESUME, English applied, sound on, then any key through
	 * the intro, outro and title to the main menu.
	 */
	static void toMainMenu() throws Exception
	{
		start();
		toMainMenuAfterStart();
	}

	static void toMainMenuAfterStart() throws Exception
	{
		await("the licence screen", () -> current() instanceof javax.microedition.lcdui.Form);
		command("Trial");
		await("the game canvas", () -> current() != null && current().getClass().getName().equals("Display2"));
		Thread.sleep(300);
		key(LEFT_SOFT);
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
		Object menu = menu();
		String[][] items = (String[][]) get(menu, "itemsTable");
		for (int i = 0; !items[((Integer) menu.getClass().getMethod("getSelectedIndex").invoke(menu)).intValue()][0].equals(action); i++)
		{
			if (i == items.length)
			{
				throw new AssertionError("no item " + action);
			}
			key(RIGHT);
		}
		key(FIRE);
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
	 * Waits up to ten seconds for the condition.
	 */
	static void await(String what, Callable<Boolean> condition) throws Exception
	{
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20))
		{
			if (Boolean.TRUE.equals(condition.call()))
			{
				return;
			}
		}
		throw new AssertionError("timed out waiting for " + what);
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

	static Object get(String className, String name) throws Exception
	{
		return get(game(className), name);
	}
}
