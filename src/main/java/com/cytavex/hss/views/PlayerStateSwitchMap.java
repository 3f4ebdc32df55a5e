/*
 * Builds a table that maps each PlaybackState ordinal to a fixed case number, from 1 to 5.
 */
package com.cytavex.hss.views;

final class PlayerStateSwitchMap
{

	/**
	 * Indexed by ordinal; an entry left unset stays 0, which matches no case.
	 */
	static final int $SwitchMap$com$cytavex$hss$views$PlaybackState[];

	static
	{
		$SwitchMap$com$cytavex$hss$views$PlaybackState = new int[PlaybackState.values().length];
		// Each assignment is guarded so the class still loads if that constant is missing at run
		// time, leaving its entry at 0.
		try
		{
			$SwitchMap$com$cytavex$hss$views$PlaybackState[PlaybackState.OPENING.ordinal()] = 1;
		}
		catch(NoSuchFieldError e) { }
		try
		{
			$SwitchMap$com$cytavex$hss$views$PlaybackState[PlaybackState.PLAYING.ordinal()] = 2;
		}
		catch(NoSuchFieldError e) { }
		try
		{
			$SwitchMap$com$cytavex$hss$views$PlaybackState[PlaybackState.PAUSED.ordinal()] = 3;
		}
		catch(NoSuchFieldError e) { }
		try
		{
			$SwitchMap$com$cytavex$hss$views$PlaybackState[PlaybackState.READY.ordinal()] = 4;
		}
		catch(NoSuchFieldError e) { }
		try
		{
			// INIT gets 5 even though its ordinal is 0, so the case numbers do not follow
			// declaration order.
			$SwitchMap$com$cytavex$hss$views$PlaybackState[PlaybackState.INIT.ordinal()] = 5;
		}
		catch(NoSuchFieldError e) { }
	}
}
