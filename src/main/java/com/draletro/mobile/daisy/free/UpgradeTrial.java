/*
 * Shows the upgrade screen, whose text depends on the boolean extra "trial_expired" sent by
 * LibraryActivityFree, and closes itself at once when the store already records "purchase_basic".
 * The billing service and the UpgradeObserver are built in onCreate, tied to the response
 * dispatcher only between onStart and onStop, and released in onDestroy. The upgrade button opens
 * the full app's store listing. The test button sends an in-app purchase request whose state
 * changes reach the observer, which writes them into purchaseStore.
 */
package com.draletro.mobile.daisy.free;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.draletro.mobile.daisy.billing.BillingService;
import com.draletro.mobile.daisy.billing.ResponseHandler;
import com.draletro.mobile.daisy.c.a.database.BookDatabase;

/**
 * Offers the upgrade from the trial to the full version.
 */
public class UpgradeTrial extends Activity implements View.OnClickListener{

	/**
	 * Package-private, like purchaseStore, so UpgradeObserver can reach both through its activity
	 * reference.
	 */
	BillingService billingService;
	BookDatabase purchaseStore;
	private UpgradeObserver observer;
	private Handler handler;
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upgrade_trial);
	
		// Created here on the main thread and handed, with this activity, to the observer.
		this.handler = new Handler();
		Button upgradeButton = (Button)findViewById(R.id.cmdUpgrade);
		
		billingService = new BillingService();
		billingService.setContext(this);
	
		observer = new UpgradeObserver(this, handler);
	
		upgradeButton.setOnClickListener(this);
		
		Button testButton = (Button)findViewById(R.id.cmdTest);
		testButton.setOnClickListener(this);
		
		Bundle bundle = getIntent().getExtras();
		// A missing "trial_expired" key reads as false, which gives the not-yet-expired text
		// below.
		boolean expired = bundle.getBoolean("trial_expired");
		
		if(expired){
			TextView tv = (TextView)this.findViewById(R.id.lblEnjoyment);
			tv.setText("We hope that you have enjoyed your 30-day trial of the Darwin Reader app.  Please tap the purchase button above to upgrade to the full version!");
		}else{
			TextView tv = (TextView)this.findViewById(R.id.lblEnjoyment);
			tv.setText("We hope that you are enjoying your 30-day trial of the Darwin Reader app.  Please tap the purchase button above to upgrade to the full version!");
		}
	
		purchaseStore = new BookDatabase(this);
		
		// Checked only after purchaseStore is opened; finishing here still lets onDestroy close
		// the store and unbind the service set up above.
		if(this.purchaseStore.hasPurchase("purchase_basic")){
			//the app has already been upgraded
			Toast.makeText(this, "Your app has already been upgraded the the Full version of Darwin Reader.", Toast.LENGTH_LONG).show();
			
			this.finish();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	
		// Paired with the unregister call in onStop, so the observer is registered only while the
		// activity is started.
		ResponseHandler.register(observer);
		// The answer reaches the observer, which restores earlier purchases once.
		billingService.checkBillingSupported();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		ResponseHandler.unregister();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	
		if(purchaseStore != null){
			purchaseStore.close();
		}
		
		if (billingService != null) {
			billingService.unbind();
		}
	}
	
	public void onClick(View v) {
		if(v.getId() == R.id.cmdUpgrade){
				try {
					// Tries the market: scheme first; if no installed app handles it, the
					// ActivityNotFoundException falls through to the same listing's web address.
					startActivity(new Intent("android.intent.action.VIEW",
							Uri.parse("market://details?id=com.draletro.mobile.daisy.full")));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent("android.intent.action.VIEW",
							Uri
									.parse("http://play.google.com/store/apps/details?id=com.draletro.mobile.daisy.full")));
				}
		}else if(v.getId() == R.id.cmdTest){
			// The boolean only tells whether the request was handed to the billing service; the
			// purchase state itself arrives later through UpgradeObserver.onPurchaseStateChange.
			boolean requestSent = billingService.requestPurchase("android.test.purchased", null);
			
			if (!requestSent) {
				Toast.makeText(this, "Purchase failed.", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, "Purchase successful.", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
