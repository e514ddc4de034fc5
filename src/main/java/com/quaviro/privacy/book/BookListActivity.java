/*
 * Lists saved books in their stored order, shows feed ads after them and opens the add or edit
 * form. Users can reorder books by dragging after a long press and delete them from a popup menu.
 * onCreate builds the adapter and drag helper, starts the ad load, loads books from every writable
 * storage path and registers on the EventBus. A save in the form comes back as a BookEvent that
 * upserts the book. Both that event and the end of a drag call saveOrder, which writes each
 * entry's index back as its position. The empty view is shown whenever no real book remains.
 */
package com.quaviro.privacy.book;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.money_base.AdItem;
import com.quaviro.money_base.FeedAdManager;
import com.quaviro.privacy.BaseActivity;
import com.quaviro.privacy.MainApp;
import com.quaviro.privacy.R;
import com.quaviro.privacy.book.store.Book;
import com.quaviro.privacy.book.store.BookDao;
import com.quaviro.privacy.event.BookEvent;
import com.quaviro.privacy.util.DensityUtils;
import com.quaviro.privacy.util.StoragePaths;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookListActivity extends BaseActivity {
    PopupWindow menuWindow;

    private RecyclerView recyclerView;
    private BookAdapter adapter;
    private ItemTouchHelper itemTouchHelper;
    private TextView emptyView;

    /**
     * The menu opens below the row when more than 100 dp of the list remain under the item's
     * bottom edge, and above it otherwise, with a matching background for each direction.
     */
    private void showBookMenu(View menuButton, View itemView, final Book book) {
        View menuView = LayoutInflater.from(this).inflate(R.layout.book_menu, null);
        boolean showBelowMenu = true;
        int remainHeight = recyclerView.getHeight() - itemView.getBottom();
        if (remainHeight > DensityUtils.dpToPx(this, 100.0F)) {
            menuView.setBackgroundResource(R.drawable.book_menu_bg_left_down);
            showBelowMenu = true;
        } else {
            menuView.setBackgroundResource(R.drawable.book_menu_bg_left_up);
            showBelowMenu = false;
        }

        TextView deleteView = menuView.findViewById(R.id.menu_delete);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuWindow != null) {
                    menuWindow.dismiss();
                }
                confirmDelete(book);
            }
        });

        // Measuring with unspecified specs gives the menu's natural size, which the popup takes as
        // its width and height before it is shown.
        menuView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        //得到contentView的高、宽
        int menuHeight = menuView.getMeasuredHeight();
        menuWindow = new PopupWindow(menuView, menuView.getMeasuredWidth(), menuHeight, true);
        menuWindow.setBackgroundDrawable(new BitmapDrawable());

        // x lines up the menu's right edge with the button's right edge. When the menu goes up, y
        // lifts it by its own height plus the button's: a 200 px menu over a 40 px button gets y =
        // -240, so its bottom meets the button's top.
        int x = -menuView.getMeasuredWidth() + menuButton.getWidth();
        int y = showBelowMenu ? 0 : -menuView.getMeasuredHeight() - menuButton.getHeight();
        menuWindow.showAsDropDown(menuButton, x, y);
    }

    private void confirmDelete(final Book book) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage( getString(R.string.delete_confirm, book.title));
        // Removes the book from storage and from the adapter, then redraws and checks again
        // whether any real book is left.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                dialog.dismiss();
                BookDao.getInstance().deleteBook(book);
                adapter.removeBook(book);
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(adapter.getBookCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * The adapter shows these views only once at least three books exist.
     */
    AdItem.AdViewsListener adListener = new AdItem.AdViewsListener() {
        @Override
        public void onViews(List<View> adViews) {
            if (adViews != null && !adViews.isEmpty()) {
                adapter.setExtraViews(adViews);
            }
        }
    };

    private FeedAdManager adManager;

    /**
     * The placeholder goes in first so that the sort in each addBooks call places it at the front.
     * Books from all writable paths are merged and sorted by position before one redraw.
     */
    private void loadBooks() {
        adapter.addPlaceholder();
        List<String> keys = StoragePaths.getInstance().getWritablePaths();
        for(String key : keys) {
            adapter.addBooks(BookDao.getInstance().queryBooks(key));
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(adapter.getBookCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void saveOrder() {
        // 按当前顺序更新所有book的position
        List<Book> books = adapter.getBooks();
        // Every entry, placeholder included, gets its list index as its position, so the next sort
        // in loadBooks rebuilds this order. Example: [placeholder, C, A, B] stores 0, 1, 2, 3,
        // with one updateBook call per entry.
        for (int i = 0; i < books.size(); i++) {
            Book book = books.get(i);
            book.position = i;
            BookDao.getInstance().updateBook(book);
        }
    }

    Vibrator vibrator;

    /**
     * Called from a row's long-click through adapterListener; it vibrates for 50 ms once the drag
     * has started.
     */
    public void startDrag(RecyclerView.ViewHolder holder) {
        itemTouchHelper.startDrag(holder);
        // Any failure to get or use the vibrator is swallowed, so the drag goes on without
        // feedback.
        try {
            if (vibrator == null) {
                vibrator  = (Vibrator) MainApp.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
            }
            vibrator.vibrate(50);
        } catch (Throwable e) {}
    }

    public void onClickBack(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_list);
        emptyView = findViewById(R.id.empty);

        recyclerView = findViewById(R.id.recyclerView);
        adapter = new BookAdapter(adapterListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        itemTouchHelper = new ItemTouchHelper(new ItemTouchCallback());
        itemTouchHelper.attachToRecyclerView(recyclerView);
        findViewById(R.id.addButton).setOnClickListener(addClickListener);
        // The adapter has to exist before ads load, because adListener hands the views straight to
        // it.
        adManager = new FeedAdManager(adListener);
        adManager.loadFeedAds(this, 12);
        // Books are loaded after adManager is set; ExtraViewHolder reaches it through getAdManager
        // when binding an extra view.
        loadBooks();
        // Registering lets this screen receive the BookEvent that AddBookActivity posts when it
        // saves.
        EventBus.getDefault().register(this);
    }

    BookAdapter.BookAdapterListener adapterListener = new BookAdapter.BookAdapterListener() {
        @Override
        public FeedAdManager getAdManager() {
            return adManager;
        }

        @Override
        public void showMenu(View view, View root, Book book) {
            showBookMenu(view, root, book);
        }

        @Override
        public void startDrag(View view, Book book, RecyclerView.ViewHolder holder) {
            BookListActivity.this.startDrag(holder);
        }

        @Override
        public void editBook(Book book) {
            AddBookActivity.start(BookListActivity.this, book);
        }

    };

    View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.addButton) {
                // A null Book opens the form in add mode.
                AddBookActivity.start(BookListActivity.this, null);
                MobclickAgent.onEvent(BookListActivity.this, "book_add_c");
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (adapter != null && adapter.extraViews != null && !adapter.extraViews.isEmpty()) {
            for (View view : adapter.extraViews) {
                adManager.onViewAttached(view);
            }
        }
        if (adManager != null) {
            adManager.release();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Object event) {
        if (event instanceof BookEvent) {
            adapter.upsertBook(((BookEvent)event).book);
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(adapter.getBookCount() == 0 ? View.VISIBLE : View.GONE);
            saveOrder();
        }
    }

    class ItemTouchCallback extends ItemTouchHelper.Callback {
        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // 我们只关注拖拽选中状态
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                // 拖动时改变透明度
                viewHolder.itemView.setAlpha(0.8f);
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // 恢复透明度
            viewHolder.itemView.setAlpha(1f);
            // 保存移动后的顺序
            saveOrder();
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // 不需要处理滑动
        }
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Dropping onto the placeholder or an extra view returns true without changing the
            // list, so books never trade places with those rows.
            if (target instanceof BookAdapter.ExtraViewHolder || target instanceof BookAdapter.PlainViewHolder) {
                return true;
            }
            // 移动时根据源和目标位置交换列表项
            final int fromPosition = viewHolder.getAdapterPosition();
            final int toPosition = target.getAdapterPosition();
            // Adjacent swaps carry the dragged entry to the target and shift the entries between
            // by one. Example: moving from 1 to 3 turns [P, A, B, C] into [P, B, C, A].
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(adapter.getBooks(), i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(adapter.getBooks(), i, i - 1);
                }
            }
            // Only the move is animated here; positions are saved once the drag ends, in
            // clearView.
            adapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Allows dragging up or down only. The 0 turns off swiping, so onSwiped is never
            // needed.
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }
    }
}
