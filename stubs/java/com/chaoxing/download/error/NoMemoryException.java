// Stands in for Chaoxing's SDK download error (com.chaoxing.download.error.NoMemoryException): no room for the book.
package com.chaoxing.download.error;

public class NoMemoryException extends Exception {

	public NoMemoryException(String message) {
		super(message);
	}
}
