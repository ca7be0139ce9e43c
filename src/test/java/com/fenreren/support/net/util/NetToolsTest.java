/*
 * Checks that NetTools.split cuts on a whole separator, even a multi-character one, and drops
 * empty pieces, including a trailing one.
 */
package com.fenreren.support.net.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class NetToolsTest {

	@Test
	public void splitDropsEmptyPieces() {
		assertArrayEquals(new String[] { "a", "b" }, NetTools.split("a,,b,", ","));
		assertArrayEquals(new String[] { "ab", "c" }, NetTools.split("ab::c", "::"));
	}
}
