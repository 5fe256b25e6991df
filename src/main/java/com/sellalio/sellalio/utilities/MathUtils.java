package com.sellalio.sellalio.utilities;

public class MathUtils
{
	/**
	 * Modulo function, since Java's % keeps the sign of the dividend.
	 */
	public static int mod(int x, int y)
	{
	    // Adding y lifts a negative remainder: mod(-1, 5) gives (-1 + 5) % 5 = 4.
	    return (x % y + y) % y;
	}
}
