import java.io.File;
import java.lang.reflect.Method;
import java.util.Objects;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.bouncycastle.crypto.CryptoException;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet as Emulator.start() does, but with a test copy of /config ahead of
 * target/classes on the MIDlet class path, and reaches the licence client and the licence-server
 * stand-in (stubs/, on the test class path) by name.
 */
final class LicenceHost
{
	private static Path config;

	/**
	 * Starts with config line number "line" (counted from 0) set to value; a line of -1 keeps the
	 * built /config as it is.
	 */
	static void start(int line, String value) throws Exception
	{
		config = Files.createTempDirectory(Paths.get("target"), "config");
		config(line, value);
		System.setProperty("java.awt.headless", "true");
		System.setProperty("microedition.locale", "en-US");
		String bc = new File(CryptoException.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		Headless.main(new String[] {"--rms", "memory", "--appclasspath", config + File.pathSeparator + "target/classes" + File.pathSeparator + bc,
				"--propertiesjad", "sudoku.jad", "--resizableDevice", "240", "320", "SudokuMIDlet"});
	}

	/**
	 * Rewrites the test copy of /config; the client reads it again at each validation.
	 */
	static void config(int line, String value) throws Exception
	{
		String[] lines = new String(Files.readAllBytes(Paths.get("target/classes/config")), StandardCharsets.UTF_8).split("\n", -1);
		if (line >= 0)
		{
			lines[line] = value;
		}
		Files.write(config.resolve("config"), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
	}

	static Object client() throws Exception
	{
		return Emulator.get("Licence", "pasClient");
	}

	/**
	 * Calls the licence client's method of this name with these arguments.
	 */
	static Object call(String name, Object... args) throws Exception
	{
		for (Method m : Emulator.game("com.norbelio.pas.client.PASClient").getDeclaredMethods())
		{
			if (m.getName().equals(name) && m.getParameterCount() == args.length)
			{
				m.setAccessible(true);
				return m.invoke(client(), args);
			}
		}
		throw new AssertionError("no method " + name);
	}

	/**
	 * Fires the command with this label and waits for the next screen with this title (the game
	 * canvas has none).
	 */
	static Displayable fire(String label, String title) throws Exception
	{
		Displayable before = Emulator.current();
		Emulator.command(label);
		return screen(title, before);
	}

	static Displayable screen(String title, Displayable before) throws Exception
	{
		Emulator.await(title, () -> Emulator.current() != before && Objects.equals(title, Emulator.current().getTitle()));
		return Emulator.current();
	}

	/**
	 * From the licence screen or the game, opens the activation list and chooses its item.
	 */
	static Displayable activate(int item, String title) throws Exception
	{
		if (Emulator.current().getTitle() == null)
		{
			Emulator.game("Licence").getMethod("showActivation").invoke(null);
			screen("Activate", null);
		}
		else
		{
			fire("Activate", "Activate");
		}
		((List) Emulator.current()).setSelectedIndex(item, true);
		return fire("OK", title);
	}

	/**
	 * Types the text into the current form's text field.
	 */
	static void type(String text)
	{
		Form form = (Form) Emulator.current();
		for (int i = 0; i < form.size(); i++)
		{
			if (form.get(i) instanceof TextField)
			{
				((TextField) form.get(i)).setString(text);
			}
		}
	}

	/**
	 * The requests the licence-server stand-in received, each as {number, text}.
	 */
	static String[][] requests() throws Exception
	{
		return (String[][]) Class.forName("org.microemu.cldc.sms.LicenceServer").getMethod("received").invoke(null);
	}
}
