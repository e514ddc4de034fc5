package com.quaviro.privacy.event;

import com.quaviro.privacy.book.store.Book;

/**
 * Posted by the note editor with the note it saved.
 */
public class BookEvent {
    public Book book;

    public void setBook(Book book) {
        this.book = book;
    }
}
