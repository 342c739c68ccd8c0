/*
 * Stand-in for the vendor security SDK (com.dean.ccbft.es), which no registry serves: only the
 * members that the library calls.
 */
package com.dean.ccbft.es.entity;

public class DCSSecException extends Exception {

	private static final long serialVersionUID = 1L;

	public DCSSecException(String message, Throwable cause) {
		super(message, cause);
	}
}
