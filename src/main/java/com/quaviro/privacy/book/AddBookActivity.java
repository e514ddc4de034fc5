/*
 * Shows a form that creates a new Book, or edits one passed in through the "data" extra, and loads
 * feed ads into a container under it. start() packs the Book into the intent, and onCreate fills
 * the fields from it and wires the save button. Saving writes the Book through BookDao, posts a
 * BookEvent on the default EventBus and closes the screen. The ad manager that loadAds creates is
 * released in onDestroy.
 */
package com.quaviro.privacy.book;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.money_base.AdItem;
import com.quaviro.money_base.FeedAdManager;
import com.quaviro.privacy.BaseActivity;
import com.quaviro.privacy.R;
import com.quaviro.privacy.book.store.Book;
import com.quaviro.privacy.book.store.BookDao;
import com.quaviro.privacy.event.BookEvent;
import com.quaviro.privacy.util.KeyboardUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class AddBookActivity extends BaseActivity {
    private Book book;
    private EditText titleInput;
    private EditText authorInput;
    private EditText publisherInput;
    private EditText noteInput;
    private TextView headerView;
    private LinearLayout imageContainer;
    private FeedAdManager adManager;

    /**
     * Passing null opens the form in add mode, because onCreate then finds no Book under "data".
     */
    public static void start(Context context, Book book) {
        Intent intent = new Intent(context, AddBookActivity.class);
        intent.putExtra("data", book);
        context.startActivity(intent);
    }


    /**
     * Only the first delivered view is added to imageContainer; null or empty lists change
     * nothing.
     */
    AdItem.AdViewsListener adListener = new AdItem.AdViewsListener() {
        @Override
        public void onViews(List<View> adViews) {
            if (adViews != null && !adViews.isEmpty()) {
                imageContainer.addView(adViews.get(0));
            }
        }
    };
    /**
     * The manager is created once and reused on later calls. Each call asks for 12 feed ads, and
     * the results arrive through adListener.
     */
    private void loadAds() {
        if (adManager == null) {
            adManager = new FeedAdManager(adListener);
        }
        adManager.loadFeedAds(this, 12);
    }

    public void onClickBack(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_book);
        titleInput = findViewById(R.id.edit_title);
        authorInput = findViewById(R.id.author);
        publisherInput = findViewById(R.id.pin);
        noteInput = findViewById(R.id.note);
        headerView = findViewById(R.id.view_header_title);
        imageContainer = findViewById(R.id.image_container);

        // Title, author and publisher must all be non-empty, while the note may be blank. If any
        // required field is blank, only the hint toast is shown and the screen stays open.
        findViewById(R.id.header_save).setOnClickListener(v -> {
            if (!TextUtils.isEmpty(authorInput.getText().toString())
                    && !TextUtils.isEmpty(publisherInput.getText().toString())
                    && !TextUtils.isEmpty(titleInput.getText().toString())) {
                // A null book means add mode: the new Book gets the current time and a
                // 32-character hex key taken from a random UUID with its dashes removed. In edit
                // mode the existing key is kept, so the list screen replaces the matching entry
                // instead of adding a second one.
                if (book == null) {
                    book = new Book();
                    book.time = System.currentTimeMillis();
                    book.bookKey = UUID.randomUUID().toString().replace("-", "");
                }
                book.remark = noteInput.getText().toString();
                book.title = titleInput.getText().toString();
                // The author text is stored in account and the publisher text in pin.
                book.account = authorInput.getText().toString();
                book.pin = publisherInput.getText().toString();
                BookDao.getInstance().saveBook(book);
                // The event carries the saved Book to registered subscribers; BookListActivity
                // upserts it by key.
                EventBus eventBus = EventBus.getDefault();
                BookEvent event = new BookEvent();
                event.setBook(book);
                eventBus.post(event);
                finish();
                MobclickAgent.onEvent(this, "Book_save_C");
            } else {
                Toast.makeText(AddBookActivity.this, R.string.book_requires_hint, Toast.LENGTH_SHORT).show();
            }
        });
        // If "data" is missing or is not a Book, book stays null, so the header shows add mode and
        // saving creates a new entry.
        Serializable serializableData = getIntent().getSerializableExtra("data");
        if (serializableData != null && serializableData instanceof Book) {
            book = (Book) serializableData;
            headerView.setText(R.string.book_title_edit);
            titleInput.setText(book.title);
            authorInput.setText(book.account);
            publisherInput.setText(book.pin);
            noteInput.setText(book.remark);
        } else {
            headerView.setText(R.string.book_title_add);
        }

        MobclickAgent.onEvent(this, "Book_page");
        // Tapping the content area hides the soft keyboard.
        findViewById(R.id.layoutContent).setOnClickListener(v -> KeyboardUtils.hideKeyboard(noteInput));
        loadAds();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adManager exists only if loadAds created it.
        if (adManager != null) {
            adManager.release();
        }
    }

}
