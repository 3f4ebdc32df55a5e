/*
 * Mutable holder of one int index, which is -1 until the constructor sets it.
 */
package com.cytavex.hss.error;

public class Position {
	public int index = -1;

	public Position(int index) {
		this.index = index;
	}
}
