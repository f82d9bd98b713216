package com.tornelix.common.inspiration.service.model;

import java.util.List;

/**
 * A page of a user's recent media, as the Instagram API returns it: the posts are in "data", and
 * "pagination" tells where the next page starts.
 */
public class MediaList {

  private List<ImageMedia> data;
  private Pagination pagination;

  public List<ImageMedia> getData() {
    return data;
  }

  public Pagination getPagination() {
    return pagination;
  }
}
