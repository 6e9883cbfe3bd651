/*
 * Holds the fields of one search result, as built by BookSearchResult and later passed to
 * BookDetail, which copies them as defaults. It is Serializable, so it can be written with
 * standard Java serialization.
 */
package com.draletro.mobile.daisy.bookshare2;

import java.io.Serializable;

public final class BookSummary implements Serializable {
    
    private final int id;
    private final String title;
    private final String author;
    private final int imageCount;
    private final boolean freelyAvailable;
    private final boolean availableToDownload;
    private final int dtbookSize; 
    private final String subtitle;
    private String isbn13;
    
    /**
     * Values are stored as given; BookSearchResult passes -1 for unknown numbers and "" for
     * unknown text.
     */
    public BookSummary(int id,String title,String author,String subtitle,int imageCount,boolean freelyAvailable,boolean availableToDownload,int dtbookSize,String isbn13)
    {
        this.id = id;
        this.title = title;
        this.author = author;
        this.subtitle = subtitle;
        this.imageCount = imageCount;
        this.freelyAvailable = freelyAvailable;
        this.availableToDownload = availableToDownload;
        this.dtbookSize = dtbookSize; 
        this.isbn13 = isbn13;
    }
    
    /**
     * The id that BookshareClient.getBookDetail puts into the book/id request path.
     */
    public final int getId()
    {
        return id;
    }

    public final String getTitle()
    {
        return title;
    }
    
    public final String getAuthor()
    {
        return author;
    }
    
    public final int getImageCount()
    {
        return imageCount;
    }
    
    public final boolean isFreelyAvailable()
    {
        return freelyAvailable;
    }
    
    public final boolean isAvailableToDownload() {
    	return availableToDownload;
    }
    
	public final int getDtbookSize() {
		return dtbookSize;
	}

	public final String getIsbn13() {
		return isbn13;
	}

}
