package com.tornelix.common.inspiration.service.model;

/**
 * One size of a post's image: where to load it and its size in pixels.
 */
public class Image {

  private String url;
  private int width;
  private int height;

  public String getUrl() {
    return url;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }
}
