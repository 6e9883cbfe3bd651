/*
 * Builds the Librivox start menu from inflated items with fixed view ids, placed in two columns,
 * and routes each tap: Latest Books opens BookListingActivity directly, Search asks for text in a
 * dialog, and Voice Search runs the platform speech recognizer. Items are chained for directional
 * focus in the order they are added, through previousView. Recognizer results come back in
 * onActivityResult, which searches at once on a single match or lets the user pick one, and
 * startSearch carries the chosen type and query to BookListingActivity.
 */
package com.draletro.mobile.daisy.librivox;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draletro.mobile.daisy.AppConstants;
import com.draletro.mobile.daisy.LayoutIds;
import com.draletro.mobile.daisy.ViewIds;
import com.draletro.mobile.daisy.bookshare.SearchType;

import java.util.ArrayList;
import java.util.List;

/**
 * The main entry into Librivox and the "Menu" page.
 * 
 *
 */
public class MenuGridActivity extends Activity implements View.OnClickListener {

	/**
	 * Last item added by addMenuItem; the next item links its focus to this one.
	 */
	private View previousView = null;
	// builds a menu for the user
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		setContentView(LayoutIds.menuGrid);
		Bundle extras = getIntent().getExtras();
		ImageView background = (ImageView)findViewById(ViewIds.background);
		background.setImageResource(AppConstants.background);
		
		View firstView = findViewById(ViewIds.menuGrid);
		LinearLayout leftColumn = (LinearLayout)findViewById(ViewIds.leftColumn);
		LinearLayout rightColumn = (LinearLayout)findViewById(ViewIds.rightColumn);
		
		// add the options as buttons
		addMenuItem(19268124, leftColumn);
		addMenuItem(19268127, rightColumn);
		addMenuItem(19268128, leftColumn);

	}

	
	private void addMenuItem(final int buttonId, final LinearLayout parentLayout) {
 		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the item's layout params come from the column's addView
        // rather than from its layout root.
        View button = inflater.inflate(LayoutIds.menuGridItem, null);
 		// This fixed id is what onClick and the focus links compare against.
 		button.setId(buttonId);
 		final TextView text = (TextView)button.findViewById(ViewIds.menuItemText);
 		final ImageView image = (ImageView)button.findViewById(ViewIds.menuItemImage);
 		
 		button.setBackgroundResource(android.R.drawable.list_selector_background);
 		button.setClickable(true);
 		button.setOnClickListener(this);
 		
 		// Links both ways: when Search follows Latest Books, Search's left and up point to Latest
 		// Books, and Latest Books' down and right point to Search.
 		if(previousView != null){
 			button.setNextFocusLeftId(previousView.getId());
 			button.setNextFocusUpId(previousView.getId());
 			
 			previousView.setNextFocusDownId(button.getId());
 			previousView.setNextFocusRightId(button.getId());
 		}
 		
 		
 		
 		parentLayout.addView(button);
        
		// Sets the label and icon for the id; an id with no case keeps the inflated defaults.
		switch (buttonId) {
		case 19268122:
			text.setText("Favorite\nPeriodicals");
			image.setImageResource(AppConstants.favoritePeriodicals);
			break;
		case 19268124:
			text.setText("Latest Books");
			image.setImageResource(AppConstants.latestBooks);
			
			break;
		case 19268125:
			text.setText("Periodicals");
			image.setImageResource(AppConstants.periodicals);
			
			break;
		case 19268126:
			text.setText("Popular Books");
			image.setImageResource(AppConstants.popularBooks);
			
			break;
		case 19268127:
			text.setText("Search");
			image.setImageResource(AppConstants.search);
			
			break;
		case 19268128:
			text.setText("Voice Search");
			image.setImageResource(AppConstants.voiceSearch);
			
			break;
		}
		this.previousView = button;
	}
	
	public void onClick(final View v) {
		if (v.getId() == 19268124) {
			SearchType type = SearchType.Latest;
			final Intent intent = new Intent(this, BookListingActivity.class);
			
			final Bundle bundle = new Bundle();
			
			// Only the search type is sent, so the listing's query is null, which the Latest fetch
			// does not use.
			bundle.putInt("searchType", type.getValue());
			intent.putExtras(bundle);
			
			startActivity(intent);
		}else if(v.getId() == 19268127){
			
			final EditText edit = new EditText(v.getContext());
			edit.setSingleLine(true);
			
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(v.getContext());
			
			// The EditText is the dialog's whole content; TitleAuthorSearchListener receives the
			// same EditText.
			alertDialog.setView(edit);
			
			alertDialog.setTitle("Search");
			// Setting Dialog Message
			alertDialog.setMessage("Please type the name of the book or the author:").setCancelable(true);
			
			// On pressing Cancel button
			alertDialog.setNegativeButton("Cancel", new CancelClickListener(this));
			
			// On pressing Search button
			alertDialog.setPositiveButton("Search", new TitleAuthorSearchListener(this, edit));
			
			alertDialog.show();
        }else if(v.getId() == 19268128){
			PackageManager pm = getPackageManager();
	        
	        // Asks the package manager for any activity that handles the speech action, so a
	        // device without one gets a toast instead of a recognizer launch.
	        List activities = pm.queryIntentActivities(
	        		new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
	        
	        if (activities.size() == 0){
	        	Toast.makeText(this, "This device is not capable of voice search.", Toast.LENGTH_SHORT).show();
	        }else{
	        	final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
	        	
	        	//limit search to web terms
	        	intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
	        	
	        	//add a prompt
	        	intent.putExtra(RecognizerIntent.EXTRA_PROMPT,"Search for a book title or author");
	        	
	        	// Request code 1234 is matched in onActivityResult to pick out the recognizer's
	        	// answer.
	        	startActivityForResult(intent, 1234);
	        }
        }
	}

	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		
		// A cancelled or failed recognition returns something other than RESULT_OK and is ignored,
		// apart from the super call.
		if (requestCode == 1234 && resultCode == RESULT_OK) {
			final ArrayList<String> matches = data.getStringArrayListExtra(android.speech.RecognizerIntent.EXTRA_RESULTS);
			
			// One match searches at once; any other count, including zero, shows a chooser built
			// from the matches, which is empty for zero.
			if(matches.size() != 1){
				//put up a list choice, then do a search
				final CharSequence[] possibleMatches = new CharSequence[matches.size()];
				for(int i=0;i<matches.size();i++){
					possibleMatches[i] = matches.get(i);
				}
				
				final AlertDialog.Builder alert = new AlertDialog.Builder(this);
		        alert.setTitle("Choose a search term");
		        // SearchChoiceListener gets the same array that the dialog lists.
		        alert.setItems(possibleMatches, new SearchChoiceListener(this, possibleMatches));
		        alert.show();
			}else{
				//do the search.
				this.startSearch(SearchType.Search_TitleAuthor_Voice, matches.get(0));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	/**
	 * Package-private, so classes in this package can call it; BookFetchThread treats
	 * Search_TitleAuthor and Search_TitleAuthor_Voice alike and passes the query to searchBooks.
	 */
	void startSearch(SearchType type, String query){
		final Intent intent = new Intent(this, BookListingActivity.class);
		
		final Bundle bundle = new Bundle();
		
		bundle.putInt("searchType", type.getValue());
		bundle.putString("query", query);
		intent.putExtras(bundle);
		
		startActivity(intent);
	}
}
