package com.tornelix.common.inspiration.service.model;

import java.util.List;

/**
 * A page of a user's recent media, as the Instagram API returns it: the posts are in "data".
 */
public class MediaList {

  private List<ImageMedia> data;

  public List<ImageMedia> getData() {
    return data;
  }
}
