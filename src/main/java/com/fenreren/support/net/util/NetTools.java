package com.fenreren.support.net.util;

import com.fenreren.tools.ArrayTools;

/**
 * Net tools.
 */
public class NetTools {
	
	/**
	 * Splits a given string around occurrences of the given separator. Empty
	 * substrings are skipped.
	 * 
	 * @param string
	 *            String to be split.
	 * @param separator
	 *            The delimiting string.
	 * @return The array of strings computed by splitting the given string around occurrences of the given separator.
	 * @throws NullPointerException
	 *             If string or separator is <code>null</code>
	 */
	public static Object[] split(String string, String separator) throws NullPointerException, IndexOutOfBoundsException {
		// Matched substring array
		Object[] array = new String[0];

		// Start to search matches from the begin of the string
		int start = 0;

		// Look for the first match
		int end = string.indexOf(separator);

		// Span of the separator
		int separatorLength = separator.length();

		// While there are matched substrings
		while (end != -1) {
			// Extract matched part
			String element = string.substring(start, end);

			// Add matched substring only if it is not empty
			if (element.length() > 0)
				array = ArrayTools.add(array, element);

			// Update the search start index
			start = end + separatorLength;

			// Search for another match
			end = string.indexOf(separator, start);
		}

		// Add end of string
		String element = string.substring(start, string.length());

		// Add matched substring only if it is not empty
		if (element.length() > 0)
			array = ArrayTools.add(array, element);

		// Empty pieces are dropped. For example, splitting "a,,b," on "," gives {"a", "b"}, and an
		// empty input gives an empty array. The elements are Strings, but the result is typed as
		// Object[].
		return array;
	}


}
