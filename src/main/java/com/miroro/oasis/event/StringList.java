/*
 * Holds a public list of name strings that callers assign and read directly.
 */
package com.miroro.oasis.event;

import java.util.ArrayList;

public class StringList {

	public ArrayList<String> names;
}
