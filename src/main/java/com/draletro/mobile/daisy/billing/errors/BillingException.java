package com.draletro.mobile.daisy.billing.errors;

/**
 * Checked exception, so every caller must catch or declare it.
 */
public final class BillingException extends Exception {

  /**
   * Construct an empty BillingException
   */
  public BillingException() {
    super();
  }

  /**
   * Construct a BillingException with an error message.
   * 
   * @param message
   *          an error message.
   */
  public BillingException(String message) {
    super(message);
  }
}
