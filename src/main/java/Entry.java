/**
 * Plain holder of a label, text and index, all package-private.
 */
public final class Entry
{
	String label;
	String text;
	int index;
}
