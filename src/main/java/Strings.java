import java.util.Vector;

public final class Strings
{
	public static String textA;
	public static String textB;
	public static String textC;
	public static String textD;
	public static String textE;
	public static String textF;
	public static String textG;
	public static String textH;
	public static String textI;
	public static String textJ;
	public static String textK;
	public static String textL;
	public static String textM;
	public static String textN;
	public static String textO;
	public static String textP;
	public static String textQ;
	public static String textR;
	public static String textS;

	/**
	 * The lists start empty so reads before loadAll() see no null; listE stays null until then.
	 */
	public static String[] listA = new String[0];
	public static String[] listB = new String[0];
	public static String[] listC = new String[0];
	public static String[] listD = new String[0];
	public static String[] listE;
	public static String[] listF = new String[0];
	

	/**
	 * Each source block is a '@'-separated list, and the fixed indices below must match the order
	 * of the loaded text.
	 */
	public static void loadAll()
	{
		StringSource source = new StringSource();
		source.loadAllTexts();
		
		String[] labels = splitAtSeparator(source.getText(0));
		textA = labels[0];
		textB = labels[1];
		textF = labels[2];
		textG = labels[3];
		textH = labels[4];
		textI = labels[5];
		// Indices 6, 9 and 12 of block 0 are not read.
		textJ = labels[7];
		textK = labels[8];
		textL = labels[10];
		textM = labels[11];
		textN = labels[13];
		textO = labels[14];
		textP = labels[15];
		textQ = labels[16];
		textR = labels[17];
		textS = labels[18];
		
		listA = splitAtSeparator(source.getText(1));
		listB = splitAtSeparator(source.getText(2));
		listC = splitAtSeparator(source.getText(3));
		listD = splitAtSeparator(source.getText(4));
		listF = splitAtSeparator(source.getText(5));
		
		// From block 6 only entries 6 to 8 are used.
		labels = splitAtSeparator(source.getText(6));
		textC = labels[6];
		textD = labels[7];
		textE = labels[8];
		listE = splitAtSeparator(source.getText(7));
	}
	
	/**
	 * Splits on '@' and keeps empty pieces between adjacent separators; for example, "a@b@cd"
	 * gives a, b, cd, and "a@" gives only a.
	 */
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
