/*
 * Main menu screen. It builds seven icon-and-label tiles spread over three column layouts and
 * links them into one focus chain for key or D-pad movement. When a tile is clicked, it starts the
 * matching screen, passing the user parameters from its own launching intent to each activity it
 * opens by class. Voice search goes through the platform speech recognizer and returns through
 * onActivityResult. That method searches at once when there is a single match, or lets the user
 * pick when there are several.
 */
package com.draletro.mobile.daisy.bookshare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draletro.mobile.daisy.DrawableIds;
import com.draletro.mobile.daisy.LayoutIds;
import com.draletro.mobile.daisy.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class MenuGridActivity extends Activity implements View.OnClickListener 
{
	/**
	 * Tile added most recently. It starts as null so the first tile gets no focus links; every
	 * later tile is linked to it.
	 */
	private View lastMenuItem = null;
	
	/**
	 * Read from the launching intent's user_params extra and copied into the bundle of each
	 * activity started from this screen.
	 */
	private UserParamParcel userParams;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.MENU_GRID);

		// Add our icons to the menu.
		userParams = getIntent().getExtras().getParcelable("user_params");
		final LinearLayout left = (LinearLayout)findViewById(ViewIds.MENU_LEFT);
		final LinearLayout middle = (LinearLayout)findViewById(ViewIds.MENU_MIDDLE);
		final LinearLayout right = (LinearLayout)findViewById(ViewIds.MENU_RIGHT);
		// The call order sets each tile's column and the focus chain order, since each tile is
		// linked to the one added before it. Left gets 19268126 and 19268123; middle gets
		// 19268124, 19268125 and 19268128; right gets 19268127 and 19268122.
		addMenuItem(19268126, left);
		addMenuItem(19268124, middle);
		addMenuItem(19268127, right);
		addMenuItem(19268123, left);
		addMenuItem(19268125, middle);
		addMenuItem(19268122, right);
		addMenuItem(19268128, middle);
		
	}

	/**
	 * Inflates one tile, gives it the passed id, sets its label and icon from that id, and appends
	 * it to the given column. An id missing from the switch keeps the inflated layout's own text
	 * and icon.
	 */
	private void addMenuItem(int id, LinearLayout linearLayout) {
		
		final LayoutInflater inf = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		final View menuItem = inf.inflate(LayoutIds.MENU_ITEM, null);
        // onClick compares against this id, and the focus links below refer to it.
        menuItem.setId(id);
		final TextView text = (TextView)menuItem.findViewById(ViewIds.MENU_ITEM_TEXT);
		final ImageView icon = (ImageView)menuItem.findViewById(ViewIds.MENU_ITEM_ICON);
        menuItem.setBackgroundResource(android.R.drawable.list_selector_background);
        menuItem.setClickable(true);
        menuItem.setOnClickListener(this);

        // Chains focus across columns. The new tile's left and up point back to the previous tile,
        // and the previous tile's down and right point to the new one. For the second tile, left
        // and up lead to 19268126, whose down and right lead to 19268124.
        if (lastMenuItem != null) {
            menuItem.setNextFocusLeftId(lastMenuItem.getId());
            menuItem.setNextFocusUpId(lastMenuItem.getId());
            lastMenuItem.setNextFocusDownId(menuItem.getId());
            lastMenuItem.setNextFocusRightId(menuItem.getId());
        }
		linearLayout.addView(menuItem);
		switch(id) {
		case 19268126:
			text.setText("Popular Books");
			icon.setImageResource(DrawableIds.IMAGE_POPULAR_BOOKS);
			break;
		case 19268124:
			text.setText("Latest Books");
			icon.setImageResource(DrawableIds.IMAGE_LATESTBOOKS);
			break;
		case 19268123:
			text.setText("Book\nCategories");
			icon.setImageResource(DrawableIds.IMAGE_BOOKCATEGORIES);
			break;
		case 19268125:
			text.setText("Periodicals");
			icon.setImageResource(DrawableIds.IMAGE_PERIODICALS);
			break;
		case 19268127:
			text.setText("Search");
			icon.setImageResource(DrawableIds.IMAGE_SEARCH);
			break;
		case 19268122:
			text.setText("Favorite\nPeriodicals");
			icon.setImageResource(DrawableIds.IMAGE_FAV_PERIODICALS);
			break;
            case 19268128:
                text.setText("Voice Search");
                icon.setImageResource(DrawableIds.IMAGE_VOICE_SEARCH);
                break;
		}
        // Kept so the next call can link its focus to this tile.
        lastMenuItem = menuItem;
	}
	
	@Override
	public void onClick(View view) 
	{
		// Matches the ids set in addMenuItem; clicks on any other view do nothing.
		if(view.getId() == 19268126) // Popular Books
		{
			launchListing(SearchType.Popular);
		}
		else if(view.getId() == 19268124) // Latest Books
		{
			launchListing(SearchType.Latest);
		}
		else if(view.getId() == 19268127) // Search
		{
			// Single-line input box. It is passed, along with this activity, to the listener of
			// the dialog's Search button.
			EditText e = new EditText(view.getContext());
			e.setSingleLine(true);
			
			AlertDialog.Builder ad = new AlertDialog.Builder(view.getContext());
			ad.setView(e);
			ad.setTitle("Search");
			ad.setMessage("Please type the name of the book or the author:")
			.setCancelable(true);
			ad.setNegativeButton("Cancel", new MenuGridCancelListener(this));
			ad.setPositiveButton("Search", new MenuGridTitleSearchListener(this, e));
			ad.show();
		}
		else if(view.getId() == 19268123) // Book Categories
		{
			// Book Categories opens its own activity instead of a listing, with the Categories
			// search type in the bundle.
			Intent intent = new Intent(MenuGridActivity.this, BookCategoryActivity.class);
			Bundle b = new Bundle();
			b.putInt("searchType", SearchType.Categories.getValue());
			b.putParcelable("user_params", this.userParams);
			intent.putExtras(b);
			startActivity(intent);
		}
		else if(view.getId() == 19268125) // Periodicals
		{
			// Periodicals gets no search type; only the user parameters go in the bundle.
			Intent intent = new Intent(MenuGridActivity.this, PeriodicalCategoryActivity.class);
			Bundle b = new Bundle();
			b.putParcelable("user_params", this.userParams);
			intent.putExtras(b);
			startActivity(intent);
		}
		else if(view.getId() == 19268122) // Favorite Periodicals
		{
			Intent intent = new Intent(MenuGridActivity.this, PeriodicalFavoriteActivity.class);
			Bundle b = new Bundle();
			b.putInt("searchType", SearchType.Favorite_Periodicals.getValue());
			b.putParcelable("user_params", this.userParams);
			intent.putExtras(b);
			startActivity(intent);
		}
        else if(view.getId() == 19268128) { // Voice Search
            // Checks that some installed activity handles speech recognition. Devices without one
            // get a toast instead of an ActivityNotFoundException from the launch.
            PackageManager pm = getPackageManager();
            List<ResolveInfo> activities = pm.queryIntentActivities(
                    new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
            if (activities.size() == 0)
            {
                Toast.makeText(this, "This device is not capable of voice search.",
                        Toast.LENGTH_SHORT).show();
            }
            else {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                        RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Search for a book title or author");
                // onActivityResult checks for request code 1234 to recognize the recognizer's
                // reply.
                startActivityForResult(intent,
                        1234);
            }
        }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // The shared helper fills the options menu; returning true lets it be shown.
	    BookMenuHelper.createOptionsMenu(this, menu);
	    return true;
	}
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Items the helper does not handle fall through to the default Activity behaviour.
    	if (BookMenuHelper.handleOptionsItem(this, item))
    		return true;
    	else
    		return super.onOptionsItemSelected(item);
    }

	/**
	 * Opens the book listing for a search type that takes no query text, as used for Popular and
	 * Latest.
	 */
	private void launchListing(SearchType type) 
	{
		Intent intent = new Intent(MenuGridActivity.this, BookListingActivity.class);
		Bundle b = new Bundle();
		b.putInt("searchType", type.getValue());
		b.putParcelable("user_params", this.userParams);
		intent.putExtras(b);
		startActivity(intent);
	}
    /**
     * This is called after the voice search is complete.
     * @param reqCode The request code sent to startActivityForResult
     * @param resCode Was the action successful?
     * @param data The intent created by the Voice Recognition API that has the results.
     */
    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        // Any other request code, or a cancelled recognizer, goes straight to the superclass call.
        if (reqCode == 1234 && resCode == RESULT_OK) {
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // A single match leaves nothing to choose, so the search starts at once.
            if (matches.size() == 1) {
                launchSearch(SearchType.Search_TitleAuthor_Voice, matches.get(0));
            }
            else {
                /*
                 Voice recognition may give us multiple results.  In
                 that case, we ask the user which search they'd like
                 to do.
                  */
                CharSequence[] choices = new CharSequence[matches.size()];
                // Copies the matches into an array because the dialog's item list takes
                // CharSequence[]; the same array is handed to the click listener.
                for (int x = 0; x < matches.size(); ++x) {
                    choices[x] = matches.get(x);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Choose a search term");
                builder.setItems(choices, new MenuGridVoiceSearchListener(this, choices));
                builder.show();

            }
        }
        super.onActivityResult(reqCode, resCode, data);
    }

    /**
     * Open a book listing for the given search
     * @param type The type we are trying to search on
     * @param query The query string we're trying to look for
     */
    void launchSearch(SearchType type, String query) {
        // Unlike launchListing, this also puts the query string in the bundle next to the search
        // type.
        Intent intent = new Intent(MenuGridActivity.this, BookListingActivity.class);
        Bundle b = new Bundle();
        b.putParcelable("user_params", this.userParams);
        b.putInt("searchType", type.getValue());
        b.putString("query", query);
        intent.putExtras(b);
        startActivity(intent);
    }
}
