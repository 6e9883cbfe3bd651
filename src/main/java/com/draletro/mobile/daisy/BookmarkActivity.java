/*
 * Shows numbered bookmark slots for one book in one of two modes set by the Bkmrk_Mode extra. In
 * save mode a tap stores the position passed in the intent into that slot and closes. In load mode
 * a tap on a filled slot returns its position to the caller with result code 2001. reloadBookmarks
 * rebuilds the slots from the database after each change, padding empty slots with placeholders
 * that have no SMIL stack; hasSmilStack is how the other methods tell real bookmarks apart. A long
 * press on a filled slot offers editing its note or deleting it.
 */
package com.draletro.mobile.daisy;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draletro.mobile.daisy.book.reader.PagePosition;
import com.draletro.mobile.daisy.c.a.database.BookDatabase;
import com.draletro.mobile.daisy.c.a.database.PageEntry;
import com.draletro.mobile.daisy.exception.NoSuchElementException;
import com.draletro.mobile.daisy.listadapters.BookmarkSlotAdapter;

import java.util.ArrayList;
import java.util.List;

public class BookmarkActivity extends ListActivity {

    /**
     * Number of slots shown: at least 10, raised to fit the highest saved index and grown by 5
     * from the footer.
     */
    private int maxCount;
    private String bookId;

    // Come from intent
    private boolean bookmarkMode;

    /**
     * Position to save, passed in by the caller; used only in save mode.
     */
    private String smilPath;
    private String smilStack;
    private long audioOffset;
    private long textOffset;
    private String textPreview = "";

    private List bookmarks;
    BookmarkSlotAdapter adapter;

    private View footerView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.bookmarkList);

        final Bundle extra = getIntent().getExtras();

        this.bookId = extra.getString("BookID");
        this.bookmarkMode = extra.getBoolean("Bkmrk_Mode");
        this.smilPath = extra.getString("Bkmrk_Smilpath");
        this.smilStack = extra.getString("Bkmrk_SmilStack");
        this.audioOffset = extra.getLong("Bkmrk_AudioOffset");
        this.textOffset = extra.getLong("Bkmrk_TextOffset");
        this.textPreview = extra.getString("Bkmrk_TextPreview").trim();

        bookmarks = new ArrayList(10);
        adapter = new BookmarkSlotAdapter(this, LayoutIds.bookmarkRow, ViewIds.rowText, bookmarks);

        // Only save mode gets the More Bookmarks footer, which adds slots.
        if (bookmarkMode) {
            footerView = getLayoutInflater().inflate(LayoutIds.listFooter, getListView(), false);
            footerView.setTag(new Integer(3523521));
            ((TextView) (footerView.findViewById(ViewIds.footerText))).setText("More Bookmarks...");
            getListView().addFooterView(footerView);
        }
        setListAdapter(adapter);

        final ListView listView = getListView();
        listView.setTextFilterEnabled(false);

        // Set before the first reload; reloadBookmarks only raises it.
        maxCount = 10;
        reloadBookmarks();
        registerForContextMenu(getListView());
    }

    private void reloadBookmarks() {
        final BookDatabase db = new BookDatabase(this);
        final List savedBookmarks = db.getBookmarks(bookId);
        db.close();

        // in order to fill out the slot.
        for (final Object o : savedBookmarks) {
            final PageEntry entry = (PageEntry) o;
            // Slots cover every saved index, so a bookmark at index 13 raises the count to 13.
            if (entry.getIndex() > maxCount) {
                maxCount = entry.getIndex();
            }
        }

        // Add to show slot.
        if (maxCount > 10) {
            // Counts above 10 are rounded up to 10 plus a multiple of 5: 13 leaves 3 extra, which
            // grows to 5, giving 15 slots.
            int extraSlots = maxCount - 10;
            while (extraSlots % 5 != 0) {
                maxCount++;
                extraSlots = maxCount - 10;
            }
        }

        // Slot i+1 gets the saved bookmark with that index or a placeholder with an empty path and
        // a null stack. Index 0, the audio player's resume point, never gets a slot because slots
        // start at 1.
        bookmarks.clear();
        for (int i = 0; i < maxCount; i++) {
            PageEntry pageEntry = null;
            // Linear search per slot, so a rebuild costs slots times saved bookmarks.
            for (int j = 0; j < savedBookmarks.size(); ++j) {
                if (((PageEntry) (savedBookmarks.get(j))).getIndex() == i + 1) {
                    pageEntry = (PageEntry) (savedBookmarks.get(j));
                    break;
                }
            }

            if (pageEntry != null) {
                bookmarks.add(pageEntry);
            } else {
                pageEntry = new PageEntry(bookId, i + 1, "", "", null, 0, 0);
                bookmarks.add(pageEntry);
            }
        }
        // The adapter was built on the bookmarks list, so notifying it redraws the new slots.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onListItemClick(final ListView lv, final View v, final int position, final long id) {
        if (bookmarkMode) { // Saving a bookmark
            // The footer sits after all adapter rows, so its position equals the adapter count; it
            // adds five slots, for example 10 to 15.
            if (position == adapter.getCount()) {
                maxCount += 5;
                reloadBookmarks();
            } else {
                try {
                    // Slot numbers are 1-based, one more than the row position, and the stack
                    // string is parsed back into a PagePosition.
                    final PageEntry newEntry = new PageEntry(bookId, position + 1, textPreview, smilPath, PagePosition.parse(smilStack), audioOffset, textOffset);
                    final BookDatabase db = new BookDatabase(this);
                    db.saveBookmark(newEntry);
                    db.close();
                } catch (final NoSuchElementException e) {
                    // The bookmark is not saved.
                    Toast.makeText(this, "Error saving bookmark.", Toast.LENGTH_SHORT).show();
                }
                // Closes after a save attempt whether or not it succeeded.
                finish();
            }
        } else { // Loading a bookmark
            final PageEntry entry = (PageEntry) lv.getAdapter().getItem(position);
            // Placeholders have no SMIL stack, so only real bookmarks are returned.
            if (entry.hasSmilStack()) {
                final Intent returnedInfo = new Intent();
                returnedInfo.putExtra("Bkmrk_Smilpath", entry.getSmilPath());
                returnedInfo.putExtra("Bkmrk_SmilStack", entry.getSmilStack().toString());
                returnedInfo.putExtra("Bkmrk_AudioOffset", entry.getAudioOffset());
                returnedInfo.putExtra("Bkmrk_TextOffset", entry.getTextOffset());

                // The caller reads back the same Bkmrk_ extra keys this activity takes in.
                setResult(2001, returnedInfo);
                finish();
            } else {
                Toast.makeText(this, "Bookmark doesn't exist", Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Positions at or past the adapter count are the footer, which gets no menu.
        if (info.position < adapter.getCount()) {
            final int actualIndex = info.position + 1;
            boolean exists = false;
            for (final Object o : bookmarks) {
                final PageEntry entry = (PageEntry) o;
                // Only a saved bookmark, not a placeholder, offers edit and delete.
                if (entry.getIndex() == actualIndex && entry.hasSmilStack()) {
                    exists = true;
                    break;
                }
            }

            if (exists) {
                menu.setHeaderTitle("Bookmark Options");
                menu.add(0, 3202, 0, "Edit this note");
                menu.add(0, 3201, 1, "Delete this bookmark");
            }
        }

    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) (item.getMenuInfo());
        // 3201 deletes and 3202 edits, matching the ids added in onCreateContextMenu.
        if (item.getItemId() == 3201) {
            final PageEntry entry = (PageEntry) adapter.getItem(info.position);
            final BookDatabase db = new BookDatabase(this);
            db.deleteBookmark(entry);

            db.close();

            // Reloading turns the deleted slot back into a placeholder.
            reloadBookmarks();
            Toast.makeText(this, "Deleted bookmark #" + entry.getIndex(), Toast.LENGTH_SHORT).show();
        } else if (item.getItemId() == 3202) {
            final PageEntry entry = (PageEntry) adapter.getItem(info.position);
            final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View saveBookmarkLayout = inflater.inflate(LayoutIds.editNoteDialog, (ViewGroup) findViewById(ViewIds.editNoteRoot));

            final EditText bookmarkNoteView = (EditText) (saveBookmarkLayout.findViewById(ViewIds.noteText));
            // The note field starts with the bookmark's current title; saving it is left to
            // BookmarkSaveListener.
            bookmarkNoteView.setText(entry.getTitle());

            final Context context = this;
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Edit Note:").setCancelable(false).setNegativeButton("Cancel", new CancelClickListener(this)).setPositiveButton("Save",
                    new BookmarkSaveListener(this, entry, bookmarkNoteView, context));

            builder.setView(saveBookmarkLayout);
            final AlertDialog alert = builder.create();
            alert.show();

        }
        return super.onContextItemSelected(item);
    }

}
