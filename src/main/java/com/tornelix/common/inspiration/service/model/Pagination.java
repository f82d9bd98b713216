package com.tornelix.common.inspiration.service.model;

/**
 * Where the next page of a media list starts: "next_max_id" is null on the last page.
 */
public class Pagination {

  private String nextMaxId;

  public String getNextMaxId() {
    return nextMaxId;
  }
}
