package com.draletro.mobile.daisy;

import android.app.Application;

import com.jallalin.upgrade.UpgradeCheck;

public class Master extends Application {
	   
    Class readerClass = null;
	   
	@Override	
	public void onCreate(){
	    super.onCreate();
	    
		// Runs once per process, before any activity is created.
		UpgradeCheck.start(this, "YOUR_APP_ID");
	}
    
	@Override
	public void onTerminate(){
		super.onTerminate();
	}
	   
    public final void setReaderClass(Class readerClass) {
		this.readerClass = readerClass;
	}

    /**
     * @return the library class of this edition, set by the free edition's library; null for the full one
     */
    public final Class getReaderClass() {
		return readerClass;
	}
}
