package com.fenreren.tools;

import java.lang.reflect.Array;

/**
 * Array tools.
 */
public class ArrayTools {

	/**
	 * Adds an element at the end of an array.
	 *
	 * @param array
	 *            the array to extend.
	 * @param element
	 *            the element to add.
	 * @return a new array of the same component type, one longer, with the element last.
	 */
	public static Object[] add(Object[] array, Object element) {
		int length = array.length;
		Object[] newArray = (Object[]) Array.newInstance(array.getClass().getComponentType(), length + 1);
		System.arraycopy(array, 0, newArray, 0, length);
		newArray[length] = element;
		return newArray;
	}
}
