/*
 * Index constants 0 to 4 for the EXIF IFDs; TYPE_IFD_COUNT sizes arrays with one slot per IFD.
 */
package com.tornelix.common.exif;

public interface IfdId {
    public static final int TYPE_IFD_0 = 0;

    public static final int TYPE_IFD_1 = 1;

    public static final int TYPE_IFD_EXIF = 2;

    public static final int TYPE_IFD_INTEROPERABILITY = 3;

    public static final int TYPE_IFD_GPS = 4;

    public static final int TYPE_IFD_COUNT = 5;
}
