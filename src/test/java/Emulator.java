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
		System.setProperty("java.awt.headless", "true");
		System.setProperty("microedition.locale", "en-US");
		String bc = new File(CryptoException.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		Headless.main(new String[] {"--rms", "memory", "--appclasspath", "target/classes" + File.pathSeparator + bc,
				"--propertiesjad", "sudoku.jad", "--resizableDevice", "240", "320", "SudokuMIDlet"});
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
