package com.draletro.mobile.daisy.listadapters;

import android.content.Context;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;

/**
 *  A custom linear layout that supports Android OS accessibility. 
 */
public class AccessibleLinearLayout extends LinearLayout {
  private String description;

  /**
   *  Used when the layout is inflated, so don't remove even if nothing
   *  in the code calls the constructor.
   */
  public AccessibleLinearLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   *  Set the talkback description to use. Actual rows in a specific instance 
   *  of this class should call this method.
   */
  public final void setDescription(String description) {
    this.description = description;
  }

  /**
   *  Overridden method used by Android OS. Allows packaging descriptions, for a 
   *  specific row, to be used by Talkback.
   */
  @Override
  public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
    Context context = null;
  
    context = this.getContext();
    event.setClassName(getClass().getName());
    event.setPackageName(context.getPackageName());
  
    // This is the only text TalkBack gets for the row. It is null until setDescription is called.
    event.getText().add(description);
  
    // Children are never dispatched to, so their own text never reaches the event. True marks the
    // event as fully populated.
    return true;
  }
}
