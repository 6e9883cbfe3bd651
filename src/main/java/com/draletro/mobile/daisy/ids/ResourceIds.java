package com.draletro.mobile.daisy.ids;

/**
 * This class holds the integers corresponding to application resources.
 */
public final class ResourceIds {

  /**
   * Literal resource ids; they must change together with the resources they name.
   */
  public static final int readerLayoutId = 2130903042;
  
  public static final int buttonIconId = 2130903052;
  
  public static final int menuId = 2130903055;
  
}
