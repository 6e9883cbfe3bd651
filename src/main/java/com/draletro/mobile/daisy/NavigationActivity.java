/*
 * Lets the user pick a place in a DAISY book's table of contents or page list, and returns that
 * place's link to the caller. onCreate reads a NavInfoParcel from the intent, picks a document
 * reader from its format number, shows a progress dialog and starts a load thread that is given
 * the handler. The two static populate methods fill the main list with rows in depth-first order,
 * each carrying its tree depth, and fill the page list with flat rows. Key presses move the
 * selection through the main list by those depths, and tapping a row with a non-empty href
 * finishes the activity with that href. onPause saves which tab is open so that the next onCreate
 * can reopen it.
 */
package com.draletro.mobile.daisy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;

import com.draletro.mobile.daisy.c.a.database.DaisyFormat;
import com.draletro.mobile.daisy.c.a.smil.HtmlNavDocument;
import com.draletro.mobile.daisy.c.a.smil.NavDocument;
import com.draletro.mobile.daisy.c.a.smil.SourcedNavDocument;
import com.draletro.mobile.daisy.navigation.ClipPoint;
import com.draletro.mobile.daisy.navigation.NavNode;
import com.draletro.mobile.daisy.security.encryption.AesDecryptor;
import com.draletro.mobile.daisy.listadapters.NavigationAdapter;
import com.draletro.mobile.daisy.listadapters.NavigationRow;
import com.draletro.mobile.daisy.settings.TextSettingsActivity;

import java.io.File;
import java.util.List;
import java.util.Vector;

public class NavigationActivity extends Activity
        implements AdapterView.OnItemClickListener {
  
	/** Our tabHost. */
    private TabHost tabHost = null;
    /** The main ListView. */
    ListView mainList;
  /** The class we actually use to read DAISY files. */
    NavDocument navigation;
    /** Our Adapter */
    NavigationAdapter adapter = null;
  /** Progress dialog that appears when we're loading navigational information. */
    ProgressDialog loadingDialog;
	/** Handler passed to the thread that loads the navigation. */
	 final Handler handler = new NavigationMessageHandler(this);
	 
	 @Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		setContentView(LayoutIds.navigation);
		
	     tabHost = (TabHost) findViewById(ViewIds.tabhost);
	     tabHost.setup();
	     
	     TabHost.TabSpec primary = tabHost.newTabSpec("Primary");
	     primary.setIndicator("Main Nav", getResources().getDrawable(AppConstants.main_nav_icon));
	     primary.setContent(ViewIds.main_nav_tab);
	     tabHost.addTab(primary);
	     
	     TabHost.TabSpec page = tabHost.newTabSpec("Page");
	     page.setIndicator("Pages", getResources().getDrawable(AppConstants.pages_icon));
	     page.setContent(ViewIds.page_nav_tab);
	     tabHost.addTab(page);
	     
	     mainList = (ListView) findViewById(ViewIds.main_nav_list);
	     ListView pageList = (ListView) findViewById(ViewIds.page_nav_list);
	     mainList.setOnItemClickListener(this);
	     pageList.setOnItemClickListener(this);
	     
	     Intent i = getIntent();
	     Bundle extras = i.getExtras();
	     NavInfoParcel navInfo = (NavInfoParcel) extras.getParcelable("ncx_nav_info_parcel");
	     NavigationType navType = TextSettingsActivity.getNavigationType(this);
	     // Tab 1 is the page tab added above. onPause writes this setting back, so the tab last
	     // used is restored.
	     if (navType == NavigationType.PageNavigation) {
	    	 this.tabHost.setCurrentTab(1);
	     }
	     
	     // The parcel's path is the full path of the navigation file: its folder is the base
	     // directory the document is read from, and its name the file within that folder.
	     File navFile = new File(navInfo.getPath());
	     // For "/sd/book/nav.ncx" this gives baseDir "/sd/book/" and fileName "nav.ncx". A bare
	     // name with no folder gives baseDir "".
	     String baseDir = (navFile.getParent() == null) ? "" : navFile.getParent() + File.separator;
	     String fileName = navFile.getName();

	     DaisyFormat daisyVersion = DaisyFormat.fromValue(navInfo.getVersion());

	     // The parcel's format number selects the reader. Encrypted DAISY 3 also gets an AES
	     // decryptor built from the parcel's key, DAISY 2.02 uses the HTML reader, and plain DAISY
	     // 3 uses the base reader.
	     if (daisyVersion == DaisyFormat.DAISY3_ENCRYPTED) {
	    	 AesDecryptor decryptor = new AesDecryptor(navInfo.getKey());
	    	 navigation = new SourcedNavDocument("ncx", baseDir, fileName, decryptor);	    	 
	     } else if (daisyVersion == DaisyFormat.DAISY202) {
	    	 navigation = new HtmlNavDocument("ncx", baseDir, fileName);
	     } else if (daisyVersion == DaisyFormat.DAISY3) {
	    	 navigation = new NavDocument("ncx", baseDir, fileName);
	     }
        
        // The load thread is started only together with a new dialog, so it is not started again
        // while this instance's dialog is showing.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = ProgressDialog.show(this, "", "Loading navigation...", true, true);
            new NavigationLoadThread(this, handler).start();
        }
	}
		 
	protected void onPause() {
		super.onPause();
		if (this.tabHost != null) {
			NavigationType currentNavigation = NavigationType.MainNavigation;
			// Index 1 is the page tab; any other tab is saved as main navigation.
			if (this.tabHost.getCurrentTab() == 1) {
				currentNavigation = NavigationType.PageNavigation;
			} else {
				currentNavigation = NavigationType.MainNavigation;
			}
			TextSettingsActivity.setNavigationType(this, currentNavigation);
		}
	}

	/**
	 * Fills the main navigation list from the loaded navigation document.
	 */
	static void populateMainNavigation(NavigationActivity activity) {
		Vector items = new Vector<>();
		NavigationState navState = new NavigationState(activity);
		// The root starts at level 0. One NavigationState is shared across the whole walk, so its
		// mode value keeps rising from one row to the next.
		activity.addNavItems(activity.navigation.getRootNode(), items, navState, 0);
		activity.adapter = new NavigationAdapter(activity, LayoutIds.navigation_row, ViewIds.nav_row_text, items);
		activity.mainList.setAdapter(activity.adapter);
		activity.mainList.setTextFilterEnabled(false);
	}
	
	/**
	 * Recursively builds the list of actual items in the ListView from the NavNode objects
	 * inside our Navigation object.
	 */
	final void addNavItems(NavNode node, Vector items, NavigationState navState, int level) {
	// A node without a title adds no row and leaves the mode value unchanged. Its children are
	// still visited one level deeper, so a row's level counts tree depth, not visible ancestors.
	if (node.getTitle() != null) {
	  NavigationRow item = new NavigationRow(node.getTitle(), node.getLabel(), navState.getMode(), level, node.getChildren().size());
	  items.add(item);  
	  navState.setMode(navState.getMode() + 1);
	}
	// Each parent is added before its children, and all of them before its next sibling, so a
	// row's descendants follow it directly in the list. For example, an untitled root holding A
	// (with child A1) and B gives rows A level 1, A1 level 2, B level 1. The key navigation in
	// onKeyDown relies on this order.
	for (NavNode child : (List<NavNode>) node.getChildren()) {
	  addNavItems(child, items, navState, level+1); 
	}
	}

	/**
	 * Fills the page list, if the document has any pages.
	 */
	static void populatePageNavigation(NavigationActivity activity) {
		if (activity.navigation.getPageTargets().size() > 0) {
			Vector items = new Vector<>();
			ListView pageList = (ListView) activity.findViewById(ViewIds.page_nav_list);
			for (ClipPoint pageTarget : (List<ClipPoint>) activity.navigation.getPageTargets()) {
				// Page rows are flat: level, mode value and child count are all 0.
				items.add(new NavigationRow(pageTarget.getTitle(), pageTarget.getLabel(), 0, 0, 0));
			}
			pageList.setAdapter(new NavigationAdapter(activity, LayoutIds.navigation_row, ViewIds.nav_row_text, items));
			pageList.setTextFilterEnabled(true);
		}
	}

	// Intentionally empty.
	static void navigationLoaded() {}
	
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		NavigationRow row = (NavigationRow) parent.getItemAtPosition(position);
		String linkHref = row.getHref();
		// Rows whose href is empty are ignored and the activity stays open. Otherwise result code
		// 1 carries the href back to the caller under the SmilLinkHREF key.
		if (!linkHref.equals("")) {
			Intent result = new Intent();
			result.putExtra("SmilLinkHREF", linkHref);
			setResult(1, result);
			finish();
		}
	}
	
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
    	Log.d(this.getClass().getSimpleName(), "onKeyDown");
    	
    	// Every branch except the last returns true, which reports the key as handled so the
    	// system does not also act on it, for example by changing the volume.
    	boolean retVal = true;

    	if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {

    		if (mainList.getSelectedItemPosition() != ListView.INVALID_POSITION) {

    			int idx = mainList.getSelectedItemPosition();
    			NavigationRow row = (NavigationRow) this.adapter.getItem(idx);
    			int startLvl = row.getLevel();
    			int pos = idx - 1;
    			int selected = ListView.INVALID_POSITION;
    			// Scans backward for the previous sibling. With levels [1,2,2,1] and index 2
    			// selected, index 1 has level 2 and is chosen. Meeting a shallower row first means
    			// the parent was reached; this is marked with -2, which is distinct from
    			// INVALID_POSITION (-1).
    			while (pos >= 0) {
    				NavigationRow currRow = (NavigationRow) this.adapter.getItem(pos);
    				int currLvl = currRow.getLevel();
    				if (currLvl == startLvl) {
    					selected = pos;
    					break;
    				} else if (currLvl < startLvl) {
    					selected = -2;
    					break;
    				}
    				pos--;
    			}

    			// If the scan runs past the start, nothing happens. On -2 the selection stays
    			// where it is, but it is announced again through accessibility.
    			if (selected == ListView.INVALID_POSITION) {
    				// Reached the start of the list
    			} else if (selected == -2) {
    				// No sibling found
    				mainList.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
    			} else {
    				mainList.setSelection(selected);
    				mainList.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);

    			}
    		} else {
    			// With nothing selected, each of these keys only selects the list's first visible
    			// row.
    			mainList.setSelected(true);
    			mainList.requestFocusFromTouch();
    			mainList.setSelection(mainList.getFirstVisiblePosition());
    		}
    	} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
    		if (mainList.getSelectedItemPosition() != ListView.INVALID_POSITION) {
    			int idx = mainList.getSelectedItemPosition();
    			NavigationRow item = (NavigationRow) this.adapter.getItem(idx);
    			int startLvl = item.getLevel();
    			int pos = idx + 1;
    			int selected = ListView.INVALID_POSITION;
    			// Scans forward for the next sibling in the same way. With levels [1,2,2,1] from
    			// index 2, index 3 has level 1, so the result is -2 and the row is only announced
    			// again.
    			while (pos < this.adapter.getCount()) {
    				item = (NavigationRow) this.adapter.getItem(pos);
    				int currLvl = item.getLevel();
    				if (currLvl == startLvl) {
    					selected = pos;
    					break;
    				} else if (currLvl < startLvl) {
    					selected = -2;
    					break;
    				}
    				pos++;
    			}
    			if (selected == ListView.INVALID_POSITION) {
    				// Reached the end of the list
    			} else if (selected == -2) {
    				// No sibling found
    				mainList.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
    			} else {
    				mainList.setSelection(selected);
    				mainList.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
    			}
    		} else {
        			mainList.setSelected(true);
        			mainList.requestFocusFromTouch();
        			mainList.setSelection(mainList.getFirstVisiblePosition());
    		}
    	} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
    		// Search moves forward to the first deeper row, passing over rows at the same level
    		// and stopping at a shallower one. In [1,2,1,2] from index 0, index 1 is chosen. In
    		// [1,1,2] from index 0, index 1 is passed over and index 2 is chosen.
    		if (mainList.getSelectedItemPosition() != ListView.INVALID_POSITION) {
    			int idx = mainList.getSelectedItemPosition();
    			NavigationRow startItem = (NavigationRow) this.adapter.getItem(idx);
    			int parentLevel = startItem.getLevel();
    			int pos = idx + 1;
    			int selected = ListView.INVALID_POSITION;
    			while (pos < this.adapter.getCount()) {
    				NavigationRow currItem = (NavigationRow) this.adapter.getItem(pos);
    				int currLevel = currItem.getLevel();
    				if (currLevel > parentLevel) {
    					selected = pos;
    					break;
    				} else if (currLevel < parentLevel) {
    					selected = -2;
    					break;
    				}
    				pos++;
    			}
    			// Unlike the volume keys, the -2 case here sends no accessibility event.
    			if (selected == ListView.INVALID_POSITION) {
    				// Reached the end of the list
    			} else if (selected == -2) {
    				// No Children found.
    			} else {
    				mainList.setSelection(selected);
    				mainList.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
    				Log.d(this.getClass().getSimpleName(), "Selecting: " + selected);
    			}
    			
    		} else {
    			mainList.setSelected(true);
    			mainList.requestFocusFromTouch();
    			mainList.setSelection(mainList.getFirstVisiblePosition());
    		}
    	} else if (keyCode == KeyEvent.KEYCODE_MENU) {
    		// The menu key moves the selection to the parent row.
    		this.selectParent();    		
    	} else {
    		retVal = super.onKeyDown(keyCode, event);
    	}
    	return retVal;
    }
    
    /**
     * Walks back to the nearest shallower row, the parent. Same-level and deeper rows (earlier
     * siblings and their children) are passed over.
     */
    private void selectParent() {
		if (mainList.getSelectedItemPosition() != ListView.INVALID_POSITION) {
			int idx = mainList.getSelectedItemPosition();
			NavigationRow startItem = (NavigationRow) this.adapter.getItem(idx);
			int childLevel = startItem.getLevel();
			int pos = idx - 1;
			int selected = ListView.INVALID_POSITION;
			// In levels [1,2,3,2] from index 3, index 2 (level 3) and index 1 (level 2) are passed
			// over, and index 0 (level 1) is chosen.
			while (pos >= 0) {
				NavigationRow currItem = (NavigationRow) this.adapter.getItem(pos);
				int currLevel = currItem.getLevel();
				if (currLevel < childLevel) {
					selected = pos;
					break;
				}
				pos--;
			}
			// A row with no shallower row before it, such as any top-level row, leaves the
			// selection unchanged.
			if (selected == ListView.INVALID_POSITION) {
				// Reached the start of the list: no parent found.
			} else {
				mainList.setSelection(selected);
				mainList.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
				Log.d(this.getClass().getSimpleName(), "Selecting: " + selected);
			}
		} else {
			mainList.setSelected(true);
			mainList.requestFocusFromTouch();
			mainList.setSelection(mainList.getFirstVisiblePosition());
		}
    }
}
