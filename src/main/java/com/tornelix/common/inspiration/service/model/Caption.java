package com.tornelix.common.inspiration.service.model;

/**
 * The caption of a post; its text may span several lines.
 */
public class Caption {

  private String text;

  public String getText() {
    return text;
  }
}
