/*
 * Carries a navigation file's title, path, DAISY format number and a 16-byte key through an
 * Android Parcel. The private constructor reads the fields in exactly the order writeToParcel
 * writes them: two strings, an int, then the key as 16 single bytes.
 */
package com.draletro.mobile.daisy;

import android.os.Parcel;
import android.os.Parcelable;

public class NavInfoParcel implements Parcelable {
	
	private String title;
	private String path;
	private int version;
    /**
     * Starts as 16 zero bytes. A key passed to setKey must hold at least 16 bytes, since
     * writeToParcel reads indexes 0 to 15; any bytes past those are not written.
     */
    private byte[] key;
	
	public NavInfoParcel() {
		key = new byte[16];
	}
	
    private NavInfoParcel(final Parcel source) {
    	title = source.readString();
        path = source.readString();
        version = source.readInt();
        key = new byte[16];
        for (int i = 0; i < 16; i++) {
            key[i] = source.readByte();
        }
    }

    /**
     * Delegates to the private reader; the byte argument is ignored.
     */
    NavInfoParcel(final Parcel source, byte unused) {
        this(source);
    }
    
	public int describeContents() {
		return 0;
	}
	
	public static final Creator CREATOR = new NavInfoParcelCreator();

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(path);
		dest.writeInt(version);
        for (int i = 0; i < 16; i++) {
            dest.writeByte(key[i]);
        }
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final String getPath() {
		return path;
	}

	public final void setPath(String path) {
		this.path = path;
	}

	public final byte[] getKey() {
		return key;
	}

	public final void setKey(byte[] key) {
		this.key = key;
	}

	public final int getVersion() {
		return version;
	}

	public final void setVersion(int version) {
		this.version = version;
	}
}
