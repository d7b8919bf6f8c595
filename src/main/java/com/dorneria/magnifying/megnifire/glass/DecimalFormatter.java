/*
 * Formats an int as tenths by putting a point before its last digit and a leading zero under ten,
 * so 123 becomes "12.3" and 5 becomes "0.5".
 */
package com.dorneria.magnifying.megnifire.glass;

public final class DecimalFormatter
{
	public static String format(final int num)
	{
		final String numStr = String.valueOf(num);
		final int numStrLen = numStr.length();
		final int charsLen = numStrLen + 1 + (num < 10 ? 1 : 0);
		final char[] ca = new char[charsLen];

		int c = charsLen - 1;

		int cc = 0;

		for (int i = numStrLen - 1; i >= 0; --i)
		{
			ca[c--] = numStr.charAt(i);

			++cc;

			if (cc == 1 && c >= 0)
				ca[c--] = '.';
		}

		if (num < 10)
			ca[0] = '0';

		return (new String(ca));
	}
}
