/**
 * Holds one global mutable switch, which starts as true.
 */
public final class Settings
{
	public static boolean enabled = true;
}
