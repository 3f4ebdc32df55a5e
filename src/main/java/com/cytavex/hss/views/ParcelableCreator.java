/*
 * Rebuilds HSSPlayerView.PlayerViewParcelable objects from a Parcel.
 */
package com.cytavex.hss.views;

import android.os.Parcel;
import android.os.Parcelable;

final class ParcelableCreator implements Parcelable.Creator
{
	@Override
	public final Object createFromParcel(Parcel parcel)
	{
		// Fields are read in a fixed order, parent state then state ordinal, so the writing side
		// must use the same order.
		Parcelable parent = parcel.readParcelable(null);
		// An ordinal outside the enum's range throws ArrayIndexOutOfBoundsException.
		PlaybackState st = PlaybackState.values()[parcel.readInt()];
		return new HSSPlayerView.PlayerViewParcelable(parent, st);
	}

	@Override
	public final Object[] newArray(int i)
	{
		return new HSSPlayerView.PlayerViewParcelable[i];
	}
}
