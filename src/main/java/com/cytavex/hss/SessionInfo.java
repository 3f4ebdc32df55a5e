/*
 * Holds one named string value with a start, end and index; the constructor always leaves enabled
 * false.
 */
package com.cytavex.hss;

final class SessionInfo {
	
	public boolean enabled = false;
	public long start = -1;
	public long end = -1;
	public int index = -1;
	public String name;
	public String value;
	
	public SessionInfo(String name, String value, long start, long end, int index) {
		this.name = name;
		this.value = value;
		this.enabled = false;
		this.start = start;
		this.end = end;
		this.index = index;
	}
	
}
