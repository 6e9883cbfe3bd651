package com.draletro.mobile.daisy.free;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.draletro.mobile.daisy.LibraryActivity;
import com.draletro.mobile.daisy.Master;

/*
 * Library screen of the free version.  Sends the user to the upgrade screen once the trial has run out.
 */
public class LibraryActivityFree extends LibraryActivity {

	private boolean trialExpired = false;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	
        
        ((Master)getApplication()).setReaderClass(LibraryActivityFree.class);
        
        //check the trial expiration status
        if(bookStore.hasPurchase("purchase_basic")){
        	trialExpired = false;
        }else{
        	if(bookStore.hasPurchase("initial_registration")){
        		//check expiration (31 days in milliseconds)
        		long regDate = bookStore.getPurchaseDate("initial_registration");
        		if(regDate + 2678400000L < System.currentTimeMillis()){
        			//expired.  Redirect to the purchase screen.
        			trialExpired = true;
        			reloadBooks();
        		}
        	}else{
        		//first use.  Initialize trial period.
        		this.bookStore.addPurchase("initial_registration");
        	}
        }
    }
    protected void onPause(){
    	super.onPause();
        if(this.bookStore.hasPurchase("purchase_basic")){
        	trialExpired = false;
        }
    }
    protected void onResume(){
    	super.onResume();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	//inflate menu item for purchase button
    	if(!this.bookStore.hasPurchase("purchase_basic")){
    		MenuInflater inflater = getMenuInflater();
        	inflater.inflate(R.menu.library_menu_billing, menu);
        }
    	
    	return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        
        if (item.getItemId() == R.id.billing) {
            //forward to the purchase activity
        	reloadBooks();
            result = true;
        } else if(trialExpired){
        	reloadBooks();
        	result = true;
        }else{
        	result = super.onOptionsItemSelected(item);
        }
        
        return result;
    }

    public void onListItemClick(ListView l, View v, int position, long id) {
    	if(this.trialExpired){
    		//go to purchase activity
    		reloadBooks();
    	}else{
    		super.onListItemClick(l, v, position, id);
    	}
    }

    private void reloadBooks(){
    	Intent intent = new Intent(this, UpgradeTrial.class);
		intent.putExtra("trial_expired", this.trialExpired);
		
		startActivity(intent);
    }
}
