/*
 * Runs the application's menus and front end as a state machine keyed by the integer mode. setMode
 * builds the screen for a mode, update runs once per tick to read the pressed action from the
 * current menu and any dialog and switch modes, and paint draws what the mode and dialog call for.
 * Start-up runs in mode 12, where runLoadStep spreads loading over many ticks; later reloads and
 * resets go through mode 54, whose loading screen runs one queued operation at a fixed step. Both
 * paths pace themselves with the shared stateStep counter. The class also reads and writes the
 * saved language, settings, scores and board as byte records.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {
	/**
	 * Set by the constructor and read by the static sprite helpers and getSpriteBank, so those
	 * helpers need a constructed MenuScreen and a sprite bank opened by load step 8.
	 */
	public static MenuScreen instance;

	/**
	 * Created at load step 20; until then it is null, which update and paint test for.
	 */
	public MenuController gameController;

	/**
	 * Set to 8 when help is opened from the pause menu so leaving help returns to pause; any other
	 * value returns to mode 4, and it is reset to -1 on leaving help.
	 */
	int helpReturnMode = -1;

	private int menuIndex = 0;

	private ListScreen[] tutorialPages;
	private Button[] tutorialSprites;

	private Image[] fontImages;

	/**
	 * Row index picked in mode 53; mode 51 uses it to choose the page count, the page menu names
	 * and the sprite ids.
	 */
	private int tutorialMode;

	public int mode;
	/**
	 * setMode stores the mode being left here; the language, about, options and font screens use
	 * it to decide where to return.
	 */
	int previousMode = -1;
	/**
	 * Counts update calls since the last setMode; the intro and outro use it as a timeout.
	 */
	public int modeTicks;

	ListScreen currentMenu;
	/**
	 * While set, paint draws only the dialog and its title, and update reads its action before the
	 * menu's; the mode 4, 8 and 14 handlers clear it once it has answered.
	 */
	public Dialog dialog;
	TileMap spriteBank;

	private Button introWidget;
	private Button outroWidget;
	private Button sceneWidget;
	private Button titleWidget;

	/**
	 * runLoadStep advances it by 2 up to 50 during start-up, and mode 54 advances it by 1, clamped
	 * at 50; paint shows it doubled, so both loading bars end at 100.
	 */
	int stateStep = 0;

	public static Image[] lockImages = new Image[2];
	public static Image buyImage = null;
	public static Image[] buyImages = new Image[2];
	public static Image[] moreGamesImages = new Image[2];

	private int tutorialSpriteY = 35;

	private String languageCode;
	private Button[] mainMenuWidgets;
	private Button[] optionWidgets;
	private Button[] pauseWidgets;
	private Button[] tutorialModeWidgets;

	/**
	 * Set by startTransition and cleared only on entering mode 4; while it is set, the music block
	 * at the end of update does not start music.
	 */
	private boolean transitionPending = false;

	/**
	 * Registers the instance first so static helpers work, loads the background and button images,
	 * then enters mode 12 so the following update calls drive runLoadStep.
	 */
	public MenuScreen() {
		instance = this;

		Renderer.background = MainMode.loadImage("image/5");
		Renderer.loadButtonImages();
		setMode(12);
	}

	/**
	 * Takes the first loaded config entry whose name matches and builds the list type matching its
	 * type string, then lays it out. The name must exist in the most recently loaded config and
	 * carry one of the four handled types, because both the entry and the menu are dereferenced
	 * directly.
	 */
	public static ListScreen createMenu(String menuname) {
		ConfigEntry cfgEntry = null;

		for (int i = 0; i < ConfigEntry.loadedConfig.size(); i++) {
			if (((ConfigEntry) ConfigEntry.loadedConfig.elementAt(i)).name
					.equals(menuname)) {
				cfgEntry = (ConfigEntry) ConfigEntry.loadedConfig.elementAt(i);

				break;
			}
		}

		ListScreen menu = null;

		if (cfgEntry.type.equals("MENU"))
			menu = new OptionList(cfgEntry);
		else if (cfgEntry.type.equals("TEXTFIELD"))
			menu = new LabelList(cfgEntry);
		else if (cfgEntry.type.equals("CONFIRMBOX"))
			menu = new Dialog(cfgEntry);
		else if (cfgEntry.type.equals("IMAGEMENU"))
			menu = new ImageMenu(cfgEntry);

		menu.layout();

		return menu;
	}

	/**
	 * Does one slice of start-up per call, chosen by stateStep, which runs 0, 2, 4 and so on;
	 * steps not listed only advance. It returns true on the call that moves stateStep to 50, which
	 * is the 25th call from 0.
	 */
	private boolean runLoadStep() {
		switch (stateStep) {
		case 2:

			GameConstants.transitionStyle = 0;

			GameConstants.transitionStyle = 1;
			// Leaves transitionStyle at 1, so the later branches that test it go through
			// startTransition and the mode 54 loading screen.
			GameConstants.currentState = 1;

			break;
		case 4:

			Strings.loadAll();

			break;
		case 6:

			// Resets all saved data to defaults first, then overlays whatever the stored records
			// contain.
			loadGameState(true);

			break;
		case 8:

			// The bank opened here is needed by getSprites at step 20 and by the sprites created
			// at step 30.
			spriteBank = Display2.openTileMap("a");

			break;
		case 10:

			Renderer.loadResources();

			break;
		case 20:

			ImageMenu.loadSprites((short) 0, 1,
					(short) 75);

			// The full icon set is used when the licence is activated, the trial set otherwise;
			// mode 4 later picks the main menu config by this array's length.
			if (Licence.isActivated()) {
				this.mainMenuWidgets = getSprites(Constants.fullMainMenuIcons[0]);
			} else {
				this.mainMenuWidgets = getSprites(Constants.trialMainMenuIcons[0]);
			}

			this.optionWidgets = getSprites(Constants.optionMenuIcons);
			this.pauseWidgets = getSprites(Constants.pauseMenuIcons);
			this.tutorialModeWidgets = getSprites(Constants.tutorialModeIcons);

			this.gameController = new MenuController(this);

			break;
		case 30:

			// Sprites are created before spriteBank.load at step 40; mode 51 uses the same create,
			// load, computeBounds order. Entering mode 4 releases ids 2, 3, 89 and 148 again.
			this.introWidget = this.spriteBank.createSprite(2);
			this.introWidget.setLooping(false);
			this.outroWidget = this.spriteBank.createSprite(3);

			this.outroWidget.setLooping(false);
			this.sceneWidget = this.spriteBank.createSprite(89);
			this.titleWidget = this.spriteBank.createSprite(148);

			this.sceneWidget.setLooping(true);

			break;
		case 40:

			this.spriteBank.load();
			this.spriteBank.computeBounds();

			break;
		case 48:

			// A null code means no saved language and makes mode 12 open the language menu. The
			// record holds one UTF string as written by saveLanguage; a read failure also leaves
			// the code null.
			this.languageCode = null;

			byte[] buf;

			if ((buf = Display2.loadRecord("Menu")) != null) {
				DataInputStream dis = new DataInputStream(
						new ByteArrayInputStream(buf));

				try {
					System.out.println("load rms ..................");
					this.languageCode = dis.readUTF();
					dis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

			break;
		}

		this.stateStep += 2;
		if (this.stateStep >= 50) {
			return true;
		}

		return false;
	}

	/**
	 * Records the mode being left, resets the tick count and current menu, and clears key state
	 * before building the new screen. Callers that need extra state, such as startTransition's
	 * stateStep or helpReturnMode, set it around this call.
	 */
	public final void setMode(int newMode) {
		System.out.println("MM setModeState" + this.mode);
		this.previousMode = this.mode;
		this.mode = newMode;
		this.modeTicks = 0;
		this.currentMenu = null;

		Display2.clearKeys();
		switch (this.mode) {
		case 0:
			// The language menu comes from /language.cfg; the UI config for a language is loaded
			// only once a code is known.
			ConfigEntry.load("/language.cfg");
			this.currentMenu = createMenu("languageMenu");
			break;
		case 1:
			this.currentMenu = createMenu("cfmSound");
			this.currentMenu.layout();
			break;
		case 4:
			if (this.transitionPending) {
				Display2.gameDisplay.playMusic(0, -1);
				Display2.gameDisplay.playSound();
				this.transitionPending = false;
			}

			this.spriteBank.releaseTiles(2);
			this.spriteBank.releaseTiles(3);
			this.spriteBank.releaseTiles(89);
			this.spriteBank.releaseTiles(148);

			// When savedGameFlag has changed since the main menu widgets were last built, they are
			// rebuilt from the full icon set and the flag is marked as applied.
			if (GameConstants.savedGameFlag != GameConstants.appliedSavedGameFlag) {
				this.mainMenuWidgets = null;
				this.mainMenuWidgets = getSprites(Constants.fullMainMenuIcons[0]);
				GameConstants.appliedSavedGameFlag = GameConstants.savedGameFlag;
				System.err.println("new menu!!!!");
			}

			// Images are static and loaded once; buy and lock images are loaded only when
			// Licence.isActivated() is false.
			if (moreGamesImages[0] == null)
				try {
					moreGamesImages[0] = Image.createImage("/image/MoreGames_0.png");

					moreGamesImages[1] = Image.createImage("/image/MoreGames_1.png");

					if (!Licence.isActivated()) {
						buyImage = Image.createImage("/image/buy.png");
						buyImages[0] = Image.createImage("/image/Buy_0.png");
						buyImages[1] = Image.createImage("/image/Buy_1.png");
						lockImages[0] = Image.createImage("/image/lock_0.png");
						lockImages[1] = Image.createImage("/image/lock_1.png");
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

			// A full-length widget array selects "mainMenu1" and a trial-length one selects
			// "mainMenu2"; if both lengths are equal, the full menu wins.
			if (this.mainMenuWidgets.length == Constants.fullMainMenuIcons[0].length)
				this.currentMenu = createMenu("mainMenu1");
			else if (this.mainMenuWidgets.length == Constants.trialMainMenuIcons[0].length) {
				this.currentMenu = createMenu("mainMenu2");
			}

			((ImageMenu) this.currentMenu).setIcons(this.mainMenuWidgets);
			((ImageMenu) this.currentMenu).expand(true);

			break;
		case 8:
			if (this.gameController.session != null) {
				this.gameController.session.stopwatch.freeze();
			}

			// Restores the row the pause menu had when it was last left, stored by update in
			// pauseMenuSelection. Item flags are 0 when a setting is on and 1 when it is off.
			this.currentMenu = createMenu("pauseMenu");
			((OptionList) this.currentMenu).setSelectedIndex(this.pauseMenuSelection);
			((OptionList) this.currentMenu).setItemFlag("cmd_sound",
					Display2.soundOn ? 0 : 1);
			((ImageMenu) this.currentMenu).setIcons(this.pauseWidgets);

			break;
		case 10:
			this.currentMenu = createMenu("tfAbout");
			break;
		case 11:
			this.currentMenu = createMenu("tfHelpGame");
			break;
		case 14:
			this.currentMenu = createMenu("optionMenuHaveLanguage");

			// The menu kept is "optionMenu"; its sound and highlight items are flagged 0 for on
			// and 1 for off.
			this.currentMenu = createMenu("optionMenu");
			((OptionList) this.currentMenu).setItemFlag("cmd_sound",
					Display2.soundOn ? 0 : 1);
			((OptionList) this.currentMenu).setItemFlag("cmd_assist",
					SudokuGame.highlightEnabled ? 0 : 1);
			((ImageMenu) this.currentMenu).setIcons(this.optionWidgets);

			break;
		case 22:
			if (Display2.soundOn) {
				Display2.gameDisplay.playMusic(0, -1);
				Display2.gameDisplay.playSound();
			}
			break;
		case 30:
			this.gameController.handleBack();
			break;
		case 51:
			// Builds one page menu and one sprite per page. Menu names are "tt" followed by the
			// mode and the page index, so mode 1, page 2 gives "tt12".
			this.tutorialPages = new ListScreen[GameConstants.tutorialPageCounts[this.tutorialMode]];
			this.tutorialSprites = new Button[GameConstants.tutorialPageCounts[this.tutorialMode]];

			for (int i = 0; i < this.tutorialPages.length; i++) {
				this.tutorialPages[i] = createMenu("tt" + this.tutorialMode + i);
				this.tutorialSprites[i] = this.spriteBank.createSprite(Constants.tutorialSpriteIds[this.tutorialMode][i]);
			}

			instance.spriteBank.load();
			instance.spriteBank.computeBounds();
			this.menuIndex = 0;

			ListScreen menu = this.currentMenu = this.tutorialPages[0];
			
			menu.topMargin = 40 + this.tutorialSprites[0].getHeight();
			// The shifts apply after the additions. With screen width 240 and arrow width 10, the
			// width is 240 - 28 = 212 and itemAreaX is (240 - 212) / 2 = 14.
			menu.itemAreaWidth = Display2.screenWidth - (Renderer.getArrowWidth() + 4 << 1);
			menu.itemAreaX = Display2.screenWidth - menu.itemAreaWidth >> 1;

			// Height left below the sprite header, keeping 11 pixels free at the bottom.
			menu.availableHeight = Display2.screenHeight - menu.topMargin - 10 - 1;
			menu.layout();
			
			this.tutorialSprites[0].setFrame(0);
			break;
		case 52:
			ConfigEntry.load("/language.cfg");
			this.currentMenu = createMenu("fontMenu");
			((OptionList) this.currentMenu).setSelectedIndex(SudokuGame.fontIndex);
			this.fontImages = new Image[5];
			for (int i = 0; i < this.fontImages.length; i++) {
				this.fontImages[i] = MainMode
						.loadImage(new StringBuffer().append("fonts/F").append(i + 1)
								.append("2").toString());
			}
			break;
		case 53:
			this.currentMenu = createMenu("ttChooseGameMode");
			((ImageMenu) this.currentMenu).setIcons(this.tutorialModeWidgets);
			break;
		case 54:
			// The mode 54 operation handlers restart the music when they finish.
			Display2.gameDisplay.stopSound();
		}
	}

	/**
	 * Row last chosen in the pause menu, restored each time mode 8 is entered.
	 */
	int pauseMenuSelection;

	/**
	 * Runs one tick: checks for the exit keys, counts ticks, collects the dialog and menu actions,
	 * dispatches on mode, then starts music if it is allowed.
	 */
	public final void update() {
		// Keys -8 and -11 request a stop only in the start-up modes 12, 0, 1, 2, 3 and 22, and
		// only when the controller and session checks do not block it; in any other mode the tick
		// goes on as normal.
		if (((Display2.lastKeyPressed == -8) || (Display2.lastKeyPressed == -11))
				&& ((this.gameController == null)
						|| (this.gameController.state != 107) || (this.gameController.inMenu))
				&& ((this.gameController == null)
						|| (this.gameController.session == null)
						|| (this.gameController.session.stage != 4))) {
			if ((this.mode == 12) || (this.mode == 0)
					|| (this.mode == 1) || (this.mode == 2) || (this.mode == 3)
					|| (this.mode == 22)) {
				Display2.gameDisplay.requestStop();
				return;
			}
		}

		this.modeTicks += 1;

		String menuEvent = null;
		String dialogEvent = null;

		// Both actions are read each tick; the mode handler decides which one wins, for example
		// mode 4 ignores the menu event in a tick where the exit dialog answered.
		if (this.dialog != null) {
			dialogEvent = this.dialog.pressedAction();
		}

		if (this.currentMenu != null) {
			menuEvent = this.currentMenu.pressedAction();
		}
		switch (this.mode) {
		case 0:
			if (menuEvent != null) {
				if (menuEvent.equals("CANCEL")) {
					// From start-up, CANCEL leaves the language menu open; only a menu opened from
					// options returns there. Choosing a code loads its UI config and moves to
					// options or to the sound prompt.
					if (this.previousMode == 14) {
						loadUiConfig();
						setMode(this.previousMode);
					}
				} else {
					this.languageCode = menuEvent;
					loadUiConfig();
					setMode(this.previousMode == 14 ? 14
							: 1);
				}
			}
			break;
		case 1:
			if (menuEvent != null) {
				// Any answer except CANCEL turns sound on; either answer then starts the intro.
				if (!menuEvent.equals("CANCEL")) {
					Display2.soundOn = true;
				}

				setMode(2);
			}

			break;
		case 2:
			this.introWidget.advance();
			// Goes on after the animation has finished and either a key is pressed or twice
			// framesPerSecond ticks have passed after its duration. Example: framesPerSecond 15 and duration
			// 30 give 60 ticks.
			if (this.introWidget.isFinished()
					&& (Display2.isAnyKeyHeld()
							|| (this.modeTicks > (Display2.framesPerSecond << 1)
									+ this.introWidget.getFrameCount())))
				setMode(3);

			break;
		case 3:
			this.outroWidget.advance();
			// Same timeout rule as the intro, then the title scene in mode 22.
			if (this.outroWidget.isFinished()
					&& (Display2.isAnyKeyHeld()
							|| (this.modeTicks > (Display2.framesPerSecond << 1)
									+ this.outroWidget.getFrameCount())))
				setMode(22);

			break;
		case 4:
			boolean eventHandled = false;

			if ((dialogEvent != null) && (this.dialog.configName.equals("cfmExit"))) {
				if (dialogEvent.equals("OK")) {
					Display2.gameDisplay.requestStop();
				}

				this.dialog = null;

				eventHandled = true;
			}

			if ((eventHandled) || (menuEvent == null))
				break;
			((OptionList) this.currentMenu).getSelectedIndex();

			// Each command from the main menu opens its own mode; exit and CANCEL open a
			// confirmation whose OK requests a stop.
			if (menuEvent.equals("cmd_play"))
				setMode(30);
			else if (menuEvent.equals("cmd_option"))
				setMode(14);
			else if (menuEvent.equals("cmd_help"))
				setMode(11);
			else if (menuEvent.equals("cmd_tutorial"))
				setMode(53);
			else if (menuEvent.equals("cmd_about"))
				setMode(10);
			else if ((menuEvent.equals("cmd_exit"))
					|| (menuEvent.equals("CANCEL"))) {
				this.dialog = ((Dialog) createMenu("cfmExit"));

			} else if (menuEvent.equals("cmd_more_disney")) {
				Display2.gameDisplay.shutdown();
			} else if (menuEvent.equals("cmd_more_games")) {
				Display2.gameDisplay.shutdown();
			} else if (menuEvent.equals("cmd_buy"))
				Licence.showActivation();
			break;
		case 8:
			// On OK, music restarts, the session's aid tool runs, state is saved and the game is
			// left, then the main menu opens directly or through transition 5.
			if ((dialogEvent != null)
					&& (this.dialog.configName.equals("cfmQuit"))) {
				if (dialogEvent.equals("OK")) {
					Display2.gameDisplay.playMusic(0, -1);
					Display2.gameDisplay.playSound();

					this.gameController.session.runAidTool();

					saveGameState();

					this.gameController.leaveGame();

					if (GameConstants.transitionStyle == 0)
						setMode(4);
					else {
						startTransition(5);
					}
				}

				this.dialog = null;

				break;
			} else if ((dialogEvent != null)
					&& (this.dialog.configName.equals("cfmQuitToModeMenu"))) {
				// On OK, state is saved and the game mode is re-entered directly or through
				// transition 6, whose step 45 also calls leaveGame after setMode(30).
				if (dialogEvent.equals("OK")) {
					this.gameController.session.runAidTool();
					saveGameState();
					if (GameConstants.transitionStyle == 0)
						setMode(30);
					else {
						startTransition(6);
					}

					System.err.println("exuaaaaaaaaaaaa");
				}
				this.dialog = null;
			}
			if (menuEvent == null)
				break;
			// The row is stored so the next entry to mode 8 restores it.
			this.pauseMenuSelection = ((OptionList) this.currentMenu).getSelectedIndex();
			if ((menuEvent.equals("cmd_resume"))
					|| (menuEvent.equals("CANCEL")))
				setMode(30);
			else if (menuEvent.equals("cmd_sound")) {
				Display2.gameDisplay.toggleSound();
				((OptionList) this.currentMenu).setItemFlag("cmd_sound",
						Display2.soundOn ? 0 : 1);
			} else if (menuEvent.equals("cmd_help")) {
				this.helpReturnMode = this.mode;
				setMode(11);
			} else if (menuEvent.equals("cmd_mainmenu"))
				this.dialog = ((Dialog) createMenu("cfmQuit"));
			else if (menuEvent.equals("cmd_quit"))
				this.dialog = ((Dialog) createMenu("cfmQuitToModeMenu"));
			break;
		case 10:
			if ((menuEvent != null) && (menuEvent.equals("CANCEL")))
				setMode(this.previousMode == 8 ? 8 : 4);
			break;
		case 11:
			if ((menuEvent != null) && (menuEvent.equals("CANCEL"))) {
				setMode(this.helpReturnMode == 8 ? 8 : 4);
				this.helpReturnMode = -1;
			}
			break;
		case 12:
			// Once loading is done, a saved language loads its UI config and goes to the sound
			// prompt; without one, the language menu opens.
			if (runLoadStep()) {
				if (this.languageCode == null) {
					setMode(0);
				} else {
					loadUiConfig();
					setMode(1);
				}
			}
			break;
		case 14:
			if ((dialogEvent != null)
					&& (this.dialog.configName.equals("cfmReset"))) {
				// Reset data is cleared only in transition operation 4; the direct branch just
				// rebuilds the options screen.
				if (dialogEvent.equals("OK")) {
					if (GameConstants.transitionStyle == 0)
						setMode(14);
					else {
						startTransition(4);
					}
				}

				this.dialog = null;

				break;
			}
			if (menuEvent == null)
				break;
			if (menuEvent.equals("cmd_sound")) {
				Display2.gameDisplay.toggleSound();
				((OptionList) this.currentMenu).setItemFlag("cmd_sound",
						Display2.soundOn ? 0 : 1);
			} else if (menuEvent.equals("cmd_reset"))
				this.dialog = ((Dialog) createMenu("cfmReset"));
			else if (menuEvent.equals("cmd_assist")) {
				SudokuGame.toggleHighlight();
				((OptionList) this.currentMenu).setItemFlag("cmd_assist",
						SudokuGame.highlightEnabled ? 0 : 1);
			}

			else if (menuEvent.equals("cmd_lang"))
				setMode(0);

			else if (menuEvent.equals("cmd_font"))
				setMode(52);

			else if (menuEvent.equals("cmd_bg")) {
				if (GameConstants.transitionStyle == 0)
					this.gameController.openThemeSelect();
				else {
					startTransition(1);
				}

			} else if (menuEvent.equals("CANCEL")) {
				// Options return to pause if they were opened from pause, otherwise to the main
				// menu.
				setMode(this.previousMode == 8 ? 8 : 4);
			}
			break;
		case 22:
			this.sceneWidget.advance();
			if (Display2.isAnyKeyHeld())
				setMode(4);
			break;
		case 30:
			// The menu event goes to the controller before its update and the dialog event after
			// it.
			this.gameController.handleCommand(menuEvent);

			this.gameController.update();

			this.gameController.handleConfirm(dialogEvent);

			break;
		case 52:
			if (menuEvent != null)
				if (menuEvent.equals("CANCEL")) {
					if (GameConstants.transitionStyle == 0) {
						this.fontImages = null;
						loadUiConfig();
						setMode(this.previousMode);
					} else {
						startTransition(3);
					}
				} else {
					if (GameConstants.transitionStyle == 0) {
						this.fontImages = null;
						loadUiConfig();
						setMode(this.previousMode);
					} else {
						startTransition(3);
					}

					SudokuGame.fontIndex = Integer
							.parseInt(menuEvent);
				}
			break;
		case 51:
			if ((menuEvent != null) && (menuEvent.equals("CANCEL"))) {
				// Page menus and sprite tiles are released after switching back to the mode
				// chooser, then music restarts.
				setMode(53);
				for (int i = 0; i < this.tutorialPages.length; i++) {
					this.tutorialPages[i] = null;
					this.spriteBank.releaseTiles(Constants.tutorialSpriteIds[this.tutorialMode][i]);
				}
				this.tutorialPages = null;
				this.tutorialSprites = null;
				Display2.gameDisplay.playMusic(0, -1);
				Display2.gameDisplay.playSound();
			}
			break;
		case 53:
			if (menuEvent != null)
				if (menuEvent.equals("cmd_one")) {
					// The selected row becomes tutorialMode, which mode 51 reads when it builds
					// its pages.
					this.tutorialMode = ((OptionList) this.currentMenu).getSelectedIndex();

					if (GameConstants.transitionStyle == 0)
						setMode(51);
					else
						startTransition(2);
				} else if (menuEvent.equals("CANCEL")) {
					setMode(4);
				}
			break;
		case 54:

			// Each operation acts at a fixed stateStep. Because startTransition sets it to 0 and
			// each tick checks it before adding 1, step 45 is reached on the 46th update after the
			// transition starts.
			switch (GameConstants.pendingTransition) {
			case 1:
				switch (this.stateStep) {
				case 45:
					this.gameController.openThemeSelect();

					if (Display2.soundOn) {
						Display2.gameDisplay.playMusic(0, -1);
						Display2.gameDisplay.playSound();
					}

					break;
				}
				break;
			case 2:
				switch (this.stateStep) {
				case 45:
					setMode(51);

					if (Display2.soundOn) {
						Display2.gameDisplay.playMusic(0, -1);
						Display2.gameDisplay.playSound();
					}
					break;
				}
				break;
			case 3:
				switch (this.stateStep) {
				case 30:
					this.fontImages = null;
					Renderer.setDigitFonts(SudokuGame.fontIndex);
					loadUiConfig();
					break;
				case 45:
					setMode(14);

					if (Display2.soundOn) {
						Display2.gameDisplay.playMusic(0, -1);
						Display2.gameDisplay.playSound();
					}

					break;
				}
				break;
			case 4:
				switch (this.stateStep) {
				case 45:
					// Reset order: options reopen, sound is turned off and highlighting turned on
					// with their flags refreshed, data returns to defaults and is then saved.
					setMode(14);

					Display2.soundOn = false;
					Display2.gameDisplay.stopSound();
					((OptionList) this.currentMenu).setItemFlag(
							"cmd_sound", Display2.soundOn ? 0 : 1);

					SudokuGame.highlightEnabled = true;
					((OptionList) this.currentMenu).setItemFlag(
							"cmd_assist", SudokuGame.highlightEnabled ? 0 : 1);
					resetGameData();
					saveGameState();
					break;
				}
				break;
			case 5:
				switch (this.stateStep) {
				case 45:
					setMode(4);
					break;
				}
				break;
			case 6:
				switch (this.stateStep) {
				case 45:
					setMode(30);

					this.gameController.leaveGame();
					break;
				}
				break;
			}

			this.stateStep += 1;

			// After 50, stateStep holds steady, so an operation that leaves mode 54 unchanged does
			// not repeat its step.
			this.stateStep = (this.stateStep > 50 ? 50 : this.stateStep);

			break;
		}

		// Plays sound only when the canvas is visible with no player, no transition is running,
		// sound is on and the mode allows music.
		if ((Display2.gameDisplay.isShown())
				&& (Display2.gameDisplay.player == null)
				&& (!this.transitionPending)
				&&

				Display2.soundOn
				&& (isMusicAllowed()) && (isMusicAllowed())) {
			Display2.gameDisplay.playMusic(0, -1);
			Display2.gameDisplay.playSound();
		}
	}

	/**
	 * Draws the background when needed, then either the open dialog with its title, or the content
	 * for the current mode.
	 */
	public final void paint(Graphics g) {
		int halfWidth = Display2.screenWidth >> 1;
		int halfHeight = Display2.screenHeight >> 1;

		Display2.setClipToScreen(g);
		String title;
		// The && binds first, so the background is drawn when a controller exists and is not in
		// state 102, or in modes 8, 12, 54, 0 and 11.
		if ((this.gameController != null)
				&& (this.gameController.state != 102)
				|| (this.mode == 8)
				|| (this.mode == 12)
				|| (this.mode == 54)
				|| (this.mode == 0)
				|| (this.mode == 11))
			Renderer.drawBackground(g);

		if (this.dialog != null) {
			this.dialog.paint(g);
			if (this.dialog.configName.equals("cfmExit")) {
				title = "Exit";

				Renderer.getSlot(Renderer.SLOT_BIG).drawStringCenteredX(g, title, 3);
			} else if (this.dialog.configName.equals("cfmReset")) {
				title = "Reset";

				Renderer.getSlot(Renderer.SLOT_BIG).drawStringCenteredX(g, title, 3);
			} else if (this.dialog.configName.equals("cfmQuit")) {
				title = "Exit";

				Renderer.getSlot(Renderer.SLOT_BIG).drawStringCenteredX(g, title, 3);
			} else if (this.dialog.configName.equals("cfmQuitToModeMenu")) {
				title = "Quit";

				Renderer.getSlot(Renderer.SLOT_BIG).drawStringCenteredX(g, title, 3);
			} else if (this.dialog.configName.equals("cfmThemeUnlock")) {
				title = "Unlock";

				Renderer.getSlot(Renderer.SLOT_BIG).drawStringCenteredX(g, title, 3);
			} else if (this.dialog.configName.equals("cfmNewGame")) {
				title = "NewGame";

				Renderer.getSlot(Renderer.SLOT_BIG).drawStringCenteredX(g, title, 3);
			}

			return;
		}

		switch (this.mode) {
		case 1:
			this.currentMenu.paint(g);

			break;
		case 4:
			this.currentMenu.paint(g);

			break;
		case 2:
			g.setColor(2377373);
			g.fillRect(0, 0, Display2.screenWidth, Display2.screenHeight);

			GameConstants.fullRepaint = true;
			// With screen width 240, x is (240 - 166) / 2 = 37; the subtraction happens before the
			// shift.
			this.introWidget.draw(g,
					Display2.screenWidth - 166 >> 1,
					Display2.screenHeight - 90 >> 1);

			break;
		case 12:
		case 54:
			title = "Loading...";
			Font font = g.getFont();

			// dark outline drawn at four offsets, then the white text on top
			g.setColor(5248776);
			g.drawString(title,
					halfWidth - font.stringWidth(title) / 2 - 1,
					halfHeight - font.getHeight() - 10 - 1, Graphics.TOP | Graphics.LEFT);
			g.drawString(title,
					halfWidth - font.stringWidth(title) / 2 + 1,
					halfHeight - font.getHeight() - 10 - 1, Graphics.TOP | Graphics.LEFT);
			g.drawString(title,
					halfWidth - font.stringWidth(title) / 2 - 1,
					halfHeight - font.getHeight() - 10 + 1, Graphics.TOP | Graphics.LEFT);
			g.drawString(title,
					halfWidth - font.stringWidth(title) / 2 + 1,
					halfHeight - font.getHeight() - 10 + 1, Graphics.TOP | Graphics.LEFT);
			g.setColor(16777215);
			g.drawString(title,
					halfWidth - font.stringWidth(title) / 2,
					halfHeight - font.getHeight() - 10, Graphics.TOP | Graphics.LEFT);
			// stateStep runs 0 to 50 in both loading modes, so the bar value runs 0 to 100.
			Renderer.drawProgressBar(g, this.stateStep << 1,
					halfHeight);
			break;
		case 3:
			g.setColor(16777215);
			g.fillRect(0, 0, Display2.screenWidth, Display2.screenHeight);
			this.outroWidget.draw(g, Display2.screenWidth >> 1, Display2.screenHeight >> 1);

			break;
		case 22:
			this.sceneWidget.draw(g, Display2.screenWidth >> 1, Display2.screenHeight >> 1);

			GameConstants.fullRepaint = true;

			this.titleWidget.draw(g, GameConstants.centerX, GameConstants.screenHeight / 10);

			// The prompt is drawn in 10 of every 16 frames, which makes it blink.
			if (Display2.cntFrame % 16 >= 10)
				break;
			String s = Strings.pressAnyKeyPrompt;
			Renderer.getSlot(Renderer.SLOT_TINY).drawStringCenteredX(g, s, Display2.screenHeight
					- Display2.screenHeight / 10 - 2);

			break;
		case 8:
			if (this.currentMenu == null) {
				break;
			}

			this.currentMenu.paint(g);

			break;
		case 30:
			this.gameController.render(g);

			break;
		case 0:
		case 14:
			this.currentMenu.paint(g);

			break;
		case 10:
			this.currentMenu.paint(g);

			break;
		case 11:
			this.currentMenu.paint(g);

			break;
		case 51:
			this.currentMenu.paint(g);
			this.tutorialSprites[0].draw(g, GameConstants.centerX,
					this.tutorialSpriteY);
			this.tutorialSprites[0].advance();

			break;
		case 53:
			this.currentMenu.paint(g);

			break;
		case 52:
			this.currentMenu.paint(g);
			// Each preview is drawn 22 pixels below its menu row; anchor 17 is HCENTER | TOP. Row
			// i sits i times (itemHeight + itemGap) below itemsTop.
			for (int i = 0; i < this.fontImages.length; i++) {
				g.drawImage(this.fontImages[i], GameConstants.centerX,
						22 + this.currentMenu.itemsTop() + i
								* (this.currentMenu.itemHeight() + this.currentMenu.itemGap),

						17);
			}

			Renderer.drawSoftKeyBar(g, -1, 1, false);
		}
	}

	/**
	 * Writes the language code as one UTF string to the "Menu" record, which load step 48 reads
	 * back.
	 */
	public final void saveLanguage() {
		ByteArrayOutputStream bot = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bot);
		try {
			System.out.println("save rms ............................");
			dos.writeUTF(this.languageCode);
			dos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Display2.saveRecord("Menu", bot.toByteArray());
	}

	/**
	 * Loads the UI config for the current code; "en" gives "/ui_en.cfg".
	 */
	private void loadUiConfig() {
		String language = new StringBuffer().append("/ui_")
				.append(this.languageCode).append(".cfg").toString();

		ConfigEntry.load(language);
	}

	public static TileMap getSpriteBank() {
		return instance.spriteBank;
	}

	public static Button getSprite(int gFXId) {
		return instance.spriteBank.createSprite(gFXId);
	}

	/**
	 * Returns one new sprite per id, in the same order.
	 */
	public static Button[] getSprites(short[] ids) {
		Button[] widgets = new Button[ids.length];

		for (int i = 0; i < widgets.length; i++) {
			widgets[i] = instance.spriteBank.createSprite(ids[i]);
		}

		return widgets;
	}

	/**
	 * Big-endian: 300 becomes 0, 0, 1, 44, and -1 becomes four 0xFF bytes.
	 */
	private static byte[] intToBytes(int my_int) {
		byte[] int_bytes = new byte[4];

		int_bytes[0] = ((byte) ((my_int & 0xFF000000) >> 24));
		int_bytes[1] = ((byte) ((my_int & 0xFF0000) >> 16));
		int_bytes[2] = ((byte) ((my_int & 0xFF00) >> 8));
		int_bytes[3] = ((byte) (my_int & 0xFF));

		return int_bytes;
	}

	/**
	 * Inverse of intToBytes over four bytes from offset; the masks stop sign extension, so 0, 0,
	 * 1, 44 gives 300 and four 0xFF bytes give -1 again.
	 */
	private static int bytesToInt(byte[] int_bytes, int offset) {
		int my_int = int_bytes[offset] & 0xFF;

		my_int <<= 8;

		my_int += (int_bytes[(offset + 1)] & 0xFF);

		my_int <<= 8;

		my_int += (int_bytes[(offset + 2)] & 0xFF);

		my_int <<= 8;

		my_int += (int_bytes[(offset + 3)] & 0xFF);

		return my_int;
	}

	/**
	 * Sets every saved field to its default: empty stats and boards, 30 saved coins, and 0 for the
	 * flags, difficulty, mode and font. The theme array is sized to Constants.themeCount, which
	 * sets how many flag bytes loadGameState reads.
	 */
	private static void resetGameData() {
		System.err.println("load rms!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		GameConstants.slotStats = new int[10][8];

		GameConstants.nextPuzzle = new int[GameConstants.puzzlesPerSlot.length];

		GameConstants.savedCoins = 30;

		byte[] bincher = new byte[Constants.themeCount];

		for (int i = 0; i < bincher.length; i++) {
			bincher[i] = 0;
		}

		GameConstants.themeUnlocked = bincher;
		// All flags are zero except the first, which holds themeUnlockedValue.
		bincher[0] = GameConstants.themeUnlockedValue;

		GameConstants.savedGameFlag = 0;
		GameConstants.savedDifficulty = 0;
		GameConstants.savedGameMode = 0;
		GameConstants.savedCurrent = new byte[9][9];
		GameConstants.savedGiven = new byte[9][9];
		GameConstants.savedWorking = new byte[9][9];
		GameConstants.savedEntries = new byte[9][9];
		GameConstants.savedNotes = new byte[9][9][GameConstants.notesPerCell];
		SudokuGame.coins = 0;

		MenuController.showAllThemes = false;
		MenuController.themeUnlockShown = false;

		SudokuGame.fontIndex = 0;
	}

	/**
	 * Reads the "sudoku" record (settings and scores) and the "board" record
	 * (four 9x9 layers followed by the notes).
	 */
	public final void loadGameState(boolean bResetData) {
		System.err.println("load rms!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

		if (bResetData) {
			resetGameData();
		}

		byte[] payload = null;

		// Without a "sudoku" record, the defaults stay (when a reset was asked for) and the board
		// is not read.
		if ((payload = Display2.loadRecord("sudoku")) == null)
			return;
		int readOffset = 0;

		// Read order matches saveGameState: stats, next puzzles, coins, flag bytes, then five
		// ints. Ten by eight stats take 320 bytes, and with three puzzle slots the coins start at
		// 332. The record must be at least this long.
		for (int i = 0; i < GameConstants.slotStats.length; i++) {
			for (int j = 0; j < GameConstants.slotStats[i].length; j++) {
				GameConstants.slotStats[i][j] = bytesToInt(payload, readOffset);
				readOffset += 4;
				System.err.print(GameConstants.slotStats[i][j]);
			}
		}
		for (int i = 0; i < GameConstants.puzzlesPerSlot.length; i++) {
			GameConstants.nextPuzzle[i] = bytesToInt(payload, readOffset);
			readOffset += 4;
			System.err.print(GameConstants.nextPuzzle[i]);
		}

		GameConstants.savedCoins = bytesToInt(payload, readOffset);
		readOffset += 4;

		System.err.println(GameConstants.savedCoins);

		// The number of flag bytes read is the current flags array length, which resetGameData
		// sets to Constants.themeCount.
		int len = GameConstants.themeUnlocked.length;
		int offsetx = readOffset;

		byte[] b = payload;

		byte[] result = new byte[len];
		int j = 0;
		for (int i = offsetx; i < offsetx + len; i++) {
			result[(j++)] = b[i];
		}

		GameConstants.themeUnlocked = result;
		readOffset += GameConstants.themeUnlocked.length;

		System.err.println(GameConstants.themeUnlocked[0]);

		GameConstants.savedGameFlag = bytesToInt(payload, readOffset);
		readOffset += 4;
		System.err
				.println("GameConfig.rmsMenuStatus" + GameConstants.savedGameFlag);

		GameConstants.savedDifficulty = bytesToInt(payload, readOffset);
		readOffset += 4;
		System.err.println(GameConstants.savedDifficulty);

		GameConstants.savedGameMode = bytesToInt(payload, readOffset);
		readOffset += 4;
		System.err.println(GameConstants.savedGameMode);

		GameConstants.elapsedSeconds = bytesToInt(payload, readOffset);
		readOffset += 4;

		// This is the last field of the record, so the offset is not advanced.
		GameConstants.puzzleSlot = bytesToInt(payload, readOffset);

		System.err.print("load-----------@");
		System.err
				.println("GameConfig.rmsLastGameMode ----------------"
						+ GameConstants.savedGameMode);

		// A missing "board" record keeps the boards already in memory.
		if ((payload = Display2.loadRecord("board")) == null)
			return;
		readOffset = 0;

		for (int y = 0; y < 9; y++) {
			for (int x = 0; x < 9; x++) {
				// Layers are read in the order current, given, entries, working, at offsets 0, 81,
				// 162 and 243, row by row; the notes start at 324.
				GameConstants.savedCurrent[y][x] = payload[(readOffset + x + y * 9)];

				System.err.print(" " + GameConstants.savedCurrent[y][x]);
			}
		}

		for (int y = 0; y < 9; y++) {
			for (int x = 0; x < 9; x++) {
				GameConstants.savedGiven[y][x] = payload[(readOffset + 81 + x + y * 9)];
			}
		}

		for (int y = 0; y < 9; y++) {
			for (int x = 0; x < 9; x++) {
				GameConstants.savedEntries[y][x] = payload[(readOffset + 162 + x + y * 9)];
			}
		}
		for (int y = 0; y < 9; y++) {
			for (int x = 0; x < 9; x++) {
				GameConstants.savedWorking[y][x] = payload[(readOffset + 243 + x + y * 9)];
			}
		}

		System.err.println("load");
		for (int y = 0; y < 9; y++) {
			for (int x = 0; x < 9; x++) {
				for (int m = 0; m < GameConstants.notesPerCell; m++) {
					// Notes per cell are contiguous: with colsC 6, y=1, x=2, m=3 the index is
					// 324 + 11*6 + 3 = 393.
					GameConstants.savedNotes[y][x][m] = payload[(readOffset + 324 + y * 9 * GameConstants.notesPerCell + x
							* GameConstants.notesPerCell + m)];
				}
			}
		}
	}

	/**
	 * Writes the same layout loadGameState reads. Any exception is swallowed, and the "sudoku"
	 * record is stored before the board bytes are built, so a failure there still leaves the
	 * settings saved.
	 */
	public static void saveGameState() {
		System.err.println("save rms!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

		try {
			ByteArrayOutputStream bot = new ByteArrayOutputStream();

			for (int i = 0; i < GameConstants.slotStats.length; i++) {
				for (int j = 0; j < GameConstants.slotStats[i].length; j++) {
					bot.write(intToBytes(GameConstants.slotStats[i][j]));
				}
			}

			for (int i = 0; i < GameConstants.puzzlesPerSlot.length; i++) {
				bot.write(intToBytes(GameConstants.nextPuzzle[i]));
			}

			bot.write(intToBytes(GameConstants.savedCoins));
			// The flag bytes are written raw with no length, so loading depends on the array still
			// having the same length.
			bot.write(GameConstants.themeUnlocked);
			bot.write(intToBytes(GameConstants.savedGameFlag));
			bot.write(intToBytes(GameConstants.savedDifficulty));
			bot.write(intToBytes(GameConstants.savedGameMode));
			bot.write(intToBytes(GameConstants.elapsedSeconds));
			bot.write(intToBytes(GameConstants.puzzleSlot));

			System.err
					.println("GameConfig.rmsLastGameMode ----------------"
							+ GameConstants.savedGameMode);

			Display2.saveRecord("sudoku", bot.toByteArray());

			// The stream is emptied and reused for the "board" record.
			bot.reset();

			System.err.print("save------------@");

			for (int y = 0; y < 9; y++) {
				for (int x = 0; x < 9; x++) {
					// write(int) keeps the low 8 bits, so each signed cell byte is stored
					// unchanged.
					bot.write(GameConstants.savedCurrent[y][x]);
					System.err.print(" " + GameConstants.savedCurrent[y][x]);
				}
			}

			for (int y = 0; y < 9; y++) {
				for (int x = 0; x < 9; x++) {
					bot.write(GameConstants.savedGiven[y][x]);
				}
			}
			for (int y = 0; y < 9; y++) {
				for (int x = 0; x < 9; x++) {
					bot.write(GameConstants.savedEntries[y][x]);
				}
			}
			for (int y = 0; y < 9; y++) {
				for (int x = 0; x < 9; x++) {
					bot.write(GameConstants.savedWorking[y][x]);
				}
			}
			System.err.println("@@mark");

			for (int y = 0; y < 9; y++) {
				for (int x = 0; x < 9; x++) {
					for (int m = 0; m < GameConstants.notesPerCell; m++) {
						bot.write(GameConstants.savedNotes[y][x][m]);
					}
				}
			}
			Display2.saveRecord("board", bot.toByteArray());
		} catch (Exception ignored) {
		}
	}

	/**
	 * No music in pause, the sound prompt, intro and outro, help entered from pause, or game
	 * states 105 and 102. The language menu opened from options allows it.
	 */
	public final boolean isMusicAllowed() {
		// Rules are checked in order, so the earlier rules win: mode 0 opened from options allows
		// music before the help rule is tried.
		if ((this.mode == 8) || (this.mode == 1) || (this.mode == 2)
				|| (this.mode == 3)) {
			return false;
		}
		if ((this.mode == 0) && (this.previousMode == 14)) {
			return true;
		}
		if ((this.mode == 11) && (this.previousMode == 8)) {
			return false;
		}

		if ((this.mode == 30)
				&& ((this.gameController.state == 105) || (this.gameController.state == 102)))

		{
			return false;
		}
		return true;
	}

	// Shows the loading screen; the chosen operation runs at step 45
	private void startTransition(int op) {
		// setMode does not touch stateStep, so resetting it afterwards restarts the progress bar;
		// mode 54 reads the operation from pendingTransition.
		setMode(54);
		this.stateStep = 0;

		GameConstants.pendingTransition = op;

		this.transitionPending = true;
	}

	public final boolean isPlaying() {
		// True only in the game mode while the controller is in state 102 and the session stage is
		// not 4.
		if ((this.mode == 30)
				&& (this.gameController.state == 102)
				&& (this.gameController.session.stage != 4)) {
			return true;
		}
		return false;
	}
}
