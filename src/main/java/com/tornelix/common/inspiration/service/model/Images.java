package com.tornelix.common.inspiration.service.model;

/**
 * The sizes a post's image comes in; the JSON key "standard_resolution" maps onto
 * standardResolution.
 */
public class Images {

  private Image standardResolution;

  public Image getStandardResolution() {
    return standardResolution;
  }
}
