/*
 * Rebuilds UserParamParcel objects from a Parcel and creates typed arrays of them for the
 * Parcelable framework.
 */
package com.draletro.mobile.daisy.bookshare;

import android.os.Parcel;
import android.os.Parcelable;

final class UserParamParcelCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel input) {
		return new UserParamParcel(input, (byte) 0);
	}

	@Override
	public final Object[] newArray(int size) {
		return new UserParamParcel[size];
	}
}
