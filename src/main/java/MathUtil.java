/**
 * Returns value modulo a positive modulus in 0 to modulus-1, even for negative values: -7 with
 * modulus 3 is shifted by 9 to 2, giving 2.
 */
public final class MathUtil
{
	public static int floorMod(int value, int modulus)
	{
		if (value < 0)
		{
			int absValue = Math.abs(value);
			int multiplesToShift = (absValue / modulus) + 1;
			
			value += modulus * multiplesToShift;
		}
		
		return value % modulus;
	}
}
