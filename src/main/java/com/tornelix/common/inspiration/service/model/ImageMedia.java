package com.tornelix.common.inspiration.service.model;

import java.util.List;

/**
 * One post of the feed: its page link, its tags, its caption (null when the post has none) and its
 * images.
 */
public class ImageMedia {

  private String link;
  private List<String> tags;
  private Caption caption;
  private Images images;

  public String getLink() {
    return link;
  }

  public List<String> getTags() {
    return tags;
  }

  public Caption getCaption() {
    return caption;
  }

  public Images getImages() {
    return images;
  }
}
