/*
 * Declares a single no-argument callback, onAction, with no parameters or result.
 */
package com.cytavex.hss.views;

public interface ActionListener
{
	public void	onAction();
}
