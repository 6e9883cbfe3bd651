/*
 * Carries login and connection settings between activities in intent extras. It writes its fields
 * to a Parcel and reads them back in the same order, with the two booleans stored as ints.
 */
package com.draletro.mobile.daisy.bookshare;

import android.os.Parcel;
import android.os.Parcelable;

public class UserParamParcel implements Parcelable {
	private String username;
	private String password;
	private String apiKey;
	
	private String domain;
	
	private boolean secureConnection;
	private boolean autoLogin;

	/**
	 * Android looks up this field by the name CREATOR to rebuild the object from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new UserParamParcelCreator();
	
	public UserParamParcel() {
		
	}
	
	/**
	 * Reads in exactly the order writeToParcel writes; reordering either side would put values
	 * into the wrong fields.
	 */
	private UserParamParcel(Parcel input) {
		this.username = input.readString();
		this.password = input.readString();
		this.apiKey = input.readString();
		this.domain = input.readString();
		// Any nonzero int reads as true, matching the 1 or 0 written in writeToParcel.
		this.secureConnection = (input.readInt() == 0) ? false : true;
		this.autoLogin = (input.readInt() == 0) ? false : true;
	}
	
	/**
	 * Package-private entry point used by UserParamParcelCreator; the byte argument is ignored.
	 */
	UserParamParcel(Parcel input, byte unused) {
		this(input);
	}
	
	@Override
	public int describeContents() {
		// No file descriptors or other special objects are written, so the flag mask is 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel output, int flags) {
		output.writeString(this.username);
		output.writeString(this.password);
		output.writeString(this.apiKey);
		output.writeString(this.domain);
		output.writeInt((this.secureConnection) ? 1 : 0);
		output.writeInt((this.autoLogin) ? 1 : 0);
	}

	public final String getUsername() {
		return username;
	}

	public final void setUsername(String username) {
		this.username = username;
	}

	public final String getPassword() {
		return password;
	}

	public final void setPassword(String password) {
		this.password = password;
	}

	public final String getApiKey() {
		return apiKey;
	}

	public final void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public final boolean getSecureConnection() {
		return secureConnection;
	}

	public final void setSecureConnection(boolean s) {
		this.secureConnection = s;
	}
	public final void setAutoLogin(boolean l) {
		this.autoLogin = l;
	}

	public final String getDomain() {
		return domain;
	}

	public final void setDomain(String domain) {
		this.domain = domain;
	}
}
