/*
 * Loads the UI texts once from a StringSource and splits each text block at '@' into parts.
 * loadAll copies those parts into public static fields by fixed position. Text 0 supplies most
 * single labels, texts 1 to 5 and 7 become whole lists, and text 6 supplies only the three key
 * labels. The single-label fields stay null until loadAll runs.
 */
import java.util.Vector;

public final class Strings
{
	public static String emptyText;
	public static String gameTitle;
	public static String starKeyLabel;
	public static String hashKeyLabel;
	public static String zeroKeyLabel;
	public static String priceLabel;
	public static String coinsLabel;
	public static String plusSign;
	public static String newBestTimeMessage;
	public static String pressOkPrompt;
	public static String aidToolsTitle;
	public static String space;
	public static String percentSign;
	public static String loadingText;
	public static String pressAnyKeyPrompt;
	public static String randomThemeLabel;
	public static String coinsUnit;
	public static String puzzleSolvedMessage;
	public static String lockedLabel;

	/**
	 * The lists start empty so reads before loadAll() see no null; aidToolDescriptions stays null
	 * until then.
	 */
	public static String[] gameModeNames = new String[0];
	public static String[] statLabels = new String[0];
	public static String[] themeNames = new String[0];
	public static String[] aidToolNames = new String[0];
	public static String[] aidToolDescriptions;
	public static String[] difficultyNames = new String[0];
	

	public static void loadAll()
	{
		StringSource source = new StringSource();
		source.loadAllTexts();
		
		// Text 0 must split into at least 19 parts; fewer parts throw
		// ArrayIndexOutOfBoundsException on the assignments below.
		String[] labels = splitAtSeparator(source.getText(0));
		emptyText = labels[0];
		gameTitle = labels[1];
		priceLabel = labels[2];
		coinsLabel = labels[3];
		plusSign = labels[4];
		newBestTimeMessage = labels[5];
		pressOkPrompt = labels[7];
		aidToolsTitle = labels[8];
		space = labels[10];
		percentSign = labels[11];
		loadingText = labels[13];
		pressAnyKeyPrompt = labels[14];
		randomThemeLabel = labels[15];
		coinsUnit = labels[16];
		puzzleSolvedMessage = labels[17];
		lockedLabel = labels[18];
		
		gameModeNames = splitAtSeparator(source.getText(1));
		statLabels = splitAtSeparator(source.getText(2));
		themeNames = splitAtSeparator(source.getText(3));
		aidToolNames = splitAtSeparator(source.getText(4));
		difficultyNames = splitAtSeparator(source.getText(5));
		
		// Only parts 6 to 8 of text 6 are read, so it needs at least 9 parts.
		labels = splitAtSeparator(source.getText(6));
		starKeyLabel = labels[6];
		hashKeyLabel = labels[7];
		zeroKeyLabel = labels[8];
		aidToolDescriptions = splitAtSeparator(source.getText(7));
	}
	
	private static String[] splitAtSeparator(String source)
	{
		Vector parts = new Vector();
		int lastIndex = 0;
		
		for (int index = 0; index < source.length(); index++)
		{
			char currentChar = source.charAt(index);
			
			if (currentChar == '@')
			{
				parts.addElement(source.substring(lastIndex, index));
				lastIndex = index + 1;
			}
		}
		
		// The text after the last '@' is added only when it is non-empty.
		if (lastIndex < source.length())
		{
			parts.addElement(source.substring(lastIndex, source.length()));
		}
		
		String[] result = new String[parts.size()];
		
		for (int i = 0; i < result.length; i++)
		{
			result[i] = (String) parts.elementAt(i);
		}
		
		return result;
	}
}
