package com.norvenix.southgansu.activity.reader;

/**
 * The book reader of e-book devices; it shows the book as S_BookHtmlActivity_f does.
 */
public class BookReaderActivity_f extends S_BookHtmlActivity_f {
}
