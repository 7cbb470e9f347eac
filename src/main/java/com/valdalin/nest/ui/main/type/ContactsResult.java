package com.valdalin.nest.ui.main.type;

/**
 * Outcome of reading the address book.
 */
public enum ContactsResult {
	SUCCESS,
	EMPTY,
	NOT_EXISTS_NUMBER,
}
