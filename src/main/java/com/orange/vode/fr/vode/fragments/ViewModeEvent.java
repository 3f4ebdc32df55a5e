/*
 * Two events: trash mode changed and grid mode changed.
 */
package com.orange.vode.fr.vode.fragments;

enum ViewModeEvent {
	TRASHMODE_CHANGED, GRIDMODE_CHANGED
}
