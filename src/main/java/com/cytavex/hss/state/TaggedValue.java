/*
 * Serializable pair of an int code and an arbitrary payload, both public and mutable.
 */
package com.cytavex.hss.state;

import java.io.Serializable;

public class TaggedValue implements Serializable {
	public int code;
	public Object payload;
	
	public TaggedValue(int code, Object payload) {
		this.code = code;
		this.payload = payload;
	}
}
