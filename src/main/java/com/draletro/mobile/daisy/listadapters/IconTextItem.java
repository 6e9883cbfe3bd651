/*
 * Plain data for one IconTextAdapter row: an index into that adapter's icon table, a title and an
 * author.
 */
package com.draletro.mobile.daisy.listadapters;

public final class IconTextItem {
  protected int iconIndex;
  protected String title;
  protected String author;

  public IconTextItem(int iconIndex, String title, String author) {
    this.iconIndex = iconIndex;
    this.title = title;
    this.author = author;
  }

  @Override
  public final String toString() {
    return "" + iconIndex + " " + title + " " + author;
  }
}
