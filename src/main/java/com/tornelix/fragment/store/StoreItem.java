/*
 * Holds one pack for the store with its price text and its installed and selected flags, all
 * mutable through setters. Equality and hash code look only at the pack: two items for the same
 * pack are equal whatever their price or flags, and two items without a pack are equal and hash to
 * 0. A set or map therefore keeps at most one item per pack.
 */
package com.tornelix.fragment.store;

import com.tornelix.fragment.model.Pack;

public class StoreItem {

  private Pack pack;
  private String price;
  private boolean installed;
  private boolean selected;

  public StoreItem() {
  }

  public StoreItem(Pack pack) {
    this.pack = pack;
  }

  public StoreItem(Pack pack, boolean installed) {
    this.pack = pack;
    this.installed = installed;
  }

  public Pack getPack() {
    return pack;
  }

  public void setPack(Pack pack) {
    this.pack = pack;
  }

  public String getPrice() {
    return price;
  }

  public void setPrice(String price) {
    this.price = price;
  }

  public boolean isInstalled() {
    return installed;
  }

  public void setInstalled(boolean installed) {
    this.installed = installed;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    StoreItem storeItem = (StoreItem) o;

    return !(pack != null ? !pack.equals(storeItem.pack) : storeItem.pack != null);
  }

  @Override public int hashCode() {
    return pack != null ? pack.hashCode() : 0;
  }
}
