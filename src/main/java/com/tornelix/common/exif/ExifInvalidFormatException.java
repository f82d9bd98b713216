/*
 * Checked exception for EXIF data that does not match the expected format.
 */
package com.tornelix.common.exif;

public class ExifInvalidFormatException extends Exception {
	public ExifInvalidFormatException(String message) {
		super(message);
	}
}
