package com.tornelix.imagechooser;

/** Describes the last Update Date and New FFA count. */
public class FFACount {
    /**
     * Number of new items reported since sinceDate; a value of 0 or less hides the badge.
     */
    public long newCount;
    public String sinceDate;
}
