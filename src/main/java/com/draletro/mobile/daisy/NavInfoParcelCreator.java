/*
 * Rebuilds NavInfoParcel objects from a Parcel and creates typed arrays of them, as the
 * Parcelable.Creator contract requires.
 */
package com.draletro.mobile.daisy;

import android.os.Parcel;
import android.os.Parcelable;

final class NavInfoParcelCreator implements Parcelable.Creator {
	NavInfoParcelCreator() {
		super();
	}

	@Override
	public Object createFromParcel(Parcel in) {
		return new NavInfoParcel(in, (byte) 0);
	}

	@Override
	public Object[] newArray(int size) {
		return new NavInfoParcel[size];
	}
}
