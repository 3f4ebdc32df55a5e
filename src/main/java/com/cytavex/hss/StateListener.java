/*
 * Receives enabled and connected state changes as flags.
 */
package com.cytavex.hss;

interface StateListener {
	public void setEnabled(boolean state);
	
	public void setConnected(boolean state);
}
