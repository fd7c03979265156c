// Stand-in for the compliance client that loads collectors: the level of a trace line.
package com.ibm.log;

public class Level {

	public static final Level INFO = new Level("INFO");

	private final String name;

	private Level(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
