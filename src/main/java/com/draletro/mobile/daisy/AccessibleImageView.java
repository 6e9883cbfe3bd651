package com.draletro.mobile.daisy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;

/**
 * An image view that does not send accessibility events.
 */
public class AccessibleImageView extends ImageView {

  /**
   * Creates the view.
   *
   * @param context The context from which the view is launched.
   * @param attrs   The associated attribute set.
   */
  public AccessibleImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Both overrides are empty, so no accessibility event leaves this view, whether sent through the
   * checked or the unchecked path.
   */
  @Override
  public void sendAccessibilityEvent(int eventType) {
    // Ignore all requests to send an accessibility event.
  }

  @Override
  public void sendAccessibilityEventUnchecked(AccessibilityEvent event) {
    // Ignore all requests to send an accessibility event.
  }

}
