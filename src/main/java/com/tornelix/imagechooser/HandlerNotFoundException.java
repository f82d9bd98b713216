package com.tornelix.imagechooser;

/** Thrown when a {@link RequestHandler} is not found. */
public class HandlerNotFoundException extends Exception {
  /**
   * The message carries the URI that no handler accepted.
   */
  public HandlerNotFoundException(String detailMessage) {
    super(detailMessage);
  }
}
