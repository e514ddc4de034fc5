/*
 * Backs a RecyclerView with one list of Book entries followed by ad views. The list holds a
 * placeholder entry that the sort in addBooks puts at the front, so getBookCount is one less than
 * the list size. getItemViewType turns each entry's status into a row kind, and every position
 * past the books into an extra view. Callers fill and reorder the list through addPlaceholder,
 * addBooks, upsertBook, removeBook and getBooks, and must notify the adapter themselves;
 * setExtraViews notifies on its own. Taps, long presses and menu clicks on book rows go to
 * BookAdapterListener.
 */
package com.quaviro.privacy.book;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.money_base.FeedAdManager;
import com.quaviro.privacy.R;
import com.quaviro.privacy.book.store.Book;
import com.quaviro.privacy.util.DensityUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BookAdapter extends RecyclerView.Adapter<BookAdapter.BaseViewHolder> {
    private List<Book> books;
    /**
     * BookListActivity reads this list directly in onDestroy.
     */
    public List<View> extraViews;
    private OrderComparator comparator;
    BookAdapterListener listener;

    public BookAdapter(BookAdapterListener listener) {
        comparator = new OrderComparator();
        books = new ArrayList<>();
        extraViews = new ArrayList<>();
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Extra views are counted only once there are at least three real books. Example: the
        // placeholder plus 3 books with 2 extra views gives 4 + 2 = 6 items, while the placeholder
        // plus 2 books gives 3.
        if (getBookCount() >= 3) {
            return books.size() + extraViews.size();
        }
        return books.size();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof BookViewHolder) {
            holder.bind(books.get(position));
        } else if (holder instanceof ExtraViewHolder) {
            // Extra positions start right after the books: with 4 entries, position 5 binds
            // extraViews.get(1).
            holder.setView(extraViews.get(position - books.size()));
        }
    }

    /**
     * Replaces the entry whose non-empty bookKey equals the given book's key. Otherwise it inserts
     * the book at index 1, just after the placeholder, or at 0 if the list is empty. Example:
     * [placeholder, A, B] plus a new C gives [placeholder, C, A, B]. Entries with an empty key
     * never match.
     */
    public void upsertBook(Book book) {
        for (Book item : books) {
            if (!TextUtils.isEmpty(item.bookKey) && item.bookKey.equals(book.bookKey)) {
                books.set(books.indexOf(item), book);
                return;
            }
        }
        books.add(books.size() >= 1? 1:0, book);
    }

    public void setExtraViews(List<View> views) {
        // Null or empty input is ignored, so views already shown stay. Otherwise the given list
        // object itself replaces the old one, and everything is redrawn.
        if (views != null && !views.isEmpty()) {
            extraViews = views;
            notifyDataSetChanged();
        }
    }

    public interface BookAdapterListener {
        FeedAdManager getAdManager();
        void showMenu(View view, View root, Book book);
        void startDrag(View view, Book book, RecyclerView.ViewHolder holder);
        void editBook(Book book);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < books.size()) {
            return books.get(position).status;
        }
        return 2;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 gets a full book row and type 2 an empty FrameLayout to hold an extra view. Any
        // other type, such as the placeholder's status 0, gets a zero-height row.
        if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_list_item, parent, false);
            return new BookViewHolder(itemView);
        } else if (viewType == 2) {
            return new ExtraViewHolder(new FrameLayout(parent.getContext()));
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.zero_height, parent, false);
        return new PlainViewHolder(view);
    }

    public void removeBook(Book book) {
        books.remove(book);
    }

    public void addBooks(List<Book> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // The whole list is sorted again after each batch, so books from several calls end up in
        // one order by position.
        books.addAll(list);
        Collections.sort(books, comparator);
    }

    public void addPlaceholder() {
        // Position -1 lets the sort in addBooks place the placeholder ahead of books with larger
        // positions, and status 0 shows it as the zero-height row.
        Book book = new Book();
        book.status = 0;
        book.position = -1;
        books.add(book);
    }

    public int getBookCount() {
        // Leaves out the placeholder, so this returns -1 when the list is empty.
        return books.size() - 1;
    }

    /**
     * Sorts ascending by position. Ties return 0, and Collections.sort is stable, so tied entries
     * keep the order they were added in.
     */
    class OrderComparator implements Comparator<Book> {
        @Override
        public int compare(Book o1, Book o2) {
            if (o1.position > o2.position) {
                return 1;
            } else if (o1.position < o2.position){
                return -1;
            }
            return 0;
        }
    }

    public List<Book> getBooks() {
        // Returns the live list, not a copy: BookListActivity swaps entries in it while dragging
        // and writes positions from it.
        return books;
    }

    public class PlainViewHolder extends BaseViewHolder {
        public PlainViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class ExtraViewHolder extends BaseViewHolder {
        FrameLayout container;

        public ExtraViewHolder(FrameLayout itemView) {
            super(itemView);
            container = itemView;
        }

        @Override
        public void setView(View view) {
            // The container is cleared so it holds one view. A View can have only one parent, so
            // it is taken out of its old parent first; otherwise addView would throw.
            container.removeAllViews();
            if (view.getParent() != null) {
                ((ViewGroup)view.getParent()).removeView(view);
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // Sets a 6 dp gap above each extra view, converted to pixels for the display density.
            params.topMargin = DensityUtils.dpToPx(container.getContext(), 6.0F);
            container.addView(view, params);
            listener.getAdManager().onViewDetached(view);
        }
    }

    public class BookViewHolder extends BaseViewHolder {
        private TextView titleView, authorView;
        private View menuButton;

        public BookViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            authorView = itemView.findViewById(R.id.author);
            TextView pinView = itemView.findViewById(R.id.pin);
            TextView timeView = itemView.findViewById(R.id.time);
            menuButton = itemView.findViewById(R.id.book_item_menu);
        }

        @Override
        public void bind(Book book) {
            titleView.setText(book.title);
            authorView.setText(book.account);
            // Listeners are set again on every bind, so a recycled holder passes on the book it
            // shows now.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.editBook(book);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press; the listener starts the drag itself.
                    listener.startDrag(v, book, BookViewHolder.this);
                    return true;
                }
            });

            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.showMenu(v, itemView, book);
                }
            });
        }
    }

    /**
     * No-op defaults let onBindViewHolder call bind or setView on any holder kind; PlainViewHolder
     * keeps both.
     */
    public class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
        public void setView(View view){

        }

        public void bind(Book book) {

        }
    }
}
