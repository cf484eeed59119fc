/*
 * Tells which signup field the server refused; NONE when none was identified.
 */
package com.lannolia.kinkabtan.api.web;

public enum ErrorType {
	NONE, USERNAME, MOBILE
}
