/*
 * Two kinds of view mode change: one for trash mode and one for grid mode.
 */
package com.orange.vode.fr.vode.fragments;

enum ViewModeChange {
	TRASHMODE_CHANGED, GRIDMODE_CHANGED
}
