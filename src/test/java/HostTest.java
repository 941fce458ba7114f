import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.app.ui.Message;

public class HostTest
{
	@Test
	public void buyMoreGamesSuspendAndResume() throws Exception
	{
		final List<String> messages = new ArrayList<String>();
		Message.addListener((level, title, text, error) -> messages.add(text));
		Emulator.toMainMenu();
		Emulator.choose("cmd_buy");
		Emulator.await("the activation list", () -> Emulator.current() instanceof javax.microedition.lcdui.List);
		// leaving the licence form returns to the game
		Emulator.command("Cancel");
		Emulator.resume();

		// the configured URL reaches the emulator, which reports it
		Emulator.choose("cmd_more_games");
		Emulator.await("the platform request", () -> messages.toString().contains("http://127.0.0.1:8080/activate"));

		// another screen covers the game: back on it, it shows SUSPENDED until the left soft key
		Object canvas = Emulator.get("Display2", "gameDisplay");
		Emulator.display().setCurrent(new Form("call"));
		Emulator.await("the call", () -> Emulator.current() instanceof Form);
		Emulator.await("SUSPENDED", () -> Boolean.TRUE.equals(Emulator.get(canvas, "suspended")));
		Emulator.display().setCurrent((javax.microedition.lcdui.Displayable) canvas);
		Emulator.resume();
	}
}
