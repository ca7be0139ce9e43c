package com.fenreren.support.net.util;

/**
 * Holds an int that a callee sets for its caller.
 */
public class IntRef {

	private int value;

	public void setValue(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
