/*
 * Tests the list of stored notes (books) and its editor. setUp mounts an empty SD card through
 * VaultHost and takes the first writable path as the root that BookDao queries. openList builds
 * the list and idles it for 100 ms. fill opens the editor with a given intent, types title,
 * account and PIN, and presses save. seed writes books straight to the DAO, and rows/titles read
 * back only the rows whose view holder is a BookViewHolder. The tests cover adding, editing,
 * deleting, reordering and refusing an untitled note.
 */
package com.quaviro.privacy.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.privacy.R;
import com.quaviro.privacy.book.store.Book;
import com.quaviro.privacy.book.store.BookDao;
import com.quaviro.privacy.VaultHost;
import com.quaviro.privacy.util.StoragePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookListActivityTest {
    private String root;

    @Before
    public void setUp() throws Exception {
        VaultHost.mount();
        // The card has just been mounted, so index 0 is its path. Each DAO query below is made
        // against this root.
        root = StoragePaths.getInstance().getWritablePaths().get(0);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static BookListActivity openList() {
        BookListActivity list = Robolectric.buildActivity(BookListActivity.class).setup().get();
        idle(100);
        return list;
    }

    /**
     * With a null intent the editor opens as a new note. The caller checks isFinishing to see
     * whether save was accepted.
     */
    private static AddBookActivity fill(Intent intent, String title, String account, String pin) {
        AddBookActivity editor = Robolectric.buildActivity(AddBookActivity.class, intent).setup().get();
        ((EditText) editor.findViewById(R.id.edit_title)).setText(title);
        ((EditText) editor.findViewById(R.id.author)).setText(account);
        ((EditText) editor.findViewById(R.id.pin)).setText(pin);
        editor.findViewById(R.id.header_save).performClick();
        idle(100);
        return editor;
    }

    private static void seed(String... titles) {
        for (int i = 0; i < titles.length; i++) {
            Book book = new Book();
            book.bookKey = "key" + i;
            book.title = titles[i];
            // Positions start at 1 in the given order: seeding "A", "B", "C" stores positions 1, 2
            // and 3, with keys key0 to key2.
            book.position = i + 1;
            BookDao.getInstance().saveBook(book);
        }
    }

    /** The book rows on screen, top to bottom. */
    private static List<View> rows(BookListActivity list) {
        RecyclerView recycler = list.findViewById(R.id.recyclerView);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            // Children with another view holder type are skipped, so the result holds only note
            // rows.
            if (recycler.getChildViewHolder(recycler.getChildAt(i)) instanceof BookAdapter.BookViewHolder) {
                rows.add(recycler.getChildAt(i));
            }
        }
        return rows;
    }

    private static List<String> titles(BookListActivity list) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(list)) {
            titles.add(((TextView) row.findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void aSavedNoteIsListedAndAnEditChangesIt() {
        BookListActivity list = openList();
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty).getVisibility());
        list.findViewById(R.id.addButton).performClick();
        // The add button starts the editor. Its intent is passed to fill, and saving a titled note
        // must finish the editor.
        assertTrue(fill(shadowOf(list).getNextStartedActivity(), "Bank", "me", "1234").isFinishing());
        assertEquals(List.of("Bank"), titles(list));
        assertEquals(View.GONE, list.findViewById(R.id.empty).getVisibility());

        // Tapping the row opens the editor for that note. Saving then changes the note in place:
        // there is still one stored, with the new PIN.
        rows(list).get(0).performClick();
        fill(shadowOf(list).getNextStartedActivity(), "Bank card", "me", "4321");
        assertEquals(List.of("Bank card"), titles(list));
        List<Book> stored = BookDao.getInstance().queryBooks(root);
        assertEquals(1, stored.size());
        assertEquals("4321", stored.get(0).pin);
    }

    @Test
    public void deleteAsksAndRemovesTheNote() {
        seed("Bank");
        BookListActivity list = openList();
        rows(list).get(0).findViewById(R.id.book_item_menu).performClick();
        // The row's menu button opens a popup window, and its delete item raises the confirmation
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.menu_delete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation text is the delete_confirm string formatted with the note's title.
        assertEquals(list.getString(R.string.delete_confirm, "Bank"), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(titles(list).isEmpty());
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty).getVisibility());
        assertTrue(BookDao.getInstance().queryBooks(root).isEmpty());
    }

    @Test
    public void aNewOrderSurvivesAReload() {
        seed("A", "B", "C");
        BookListActivity list = openList();
        RecyclerView recycler = list.findViewById(R.id.recyclerView);
        // ItemTouchCallback is an inner class, so it has to be created from the list activity
        // instance.
        BookListActivity.ItemTouchCallback drag = list.new ItemTouchCallback();
        RecyclerView.ViewHolder first = recycler.getChildViewHolder(rows(list).get(0));
        // The first row ("A") is dragged onto the third row. clearView ends the drag, and that is
        // when the new order is expected to be stored.
        drag.onMove(recycler, first, recycler.getChildViewHolder(rows(list).get(2)));
        drag.clearView(recycler, first);

        // A newly opened list reads from storage, so B, C, A there shows that the order was saved
        // and not just shown.
        assertEquals(List.of("B", "C", "A"), titles(openList()));
    }

    @Test
    public void aNoteWithoutATitleIsRefused() {
        // An empty title is refused. The hint appears as a toast, the editor stays open, and
        // nothing is stored.
        AddBookActivity editor = fill(null, "", "me", "1234");
        assertEquals(editor.getString(R.string.book_requires_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        assertTrue(BookDao.getInstance().queryBooks(root).isEmpty());
    }
}
