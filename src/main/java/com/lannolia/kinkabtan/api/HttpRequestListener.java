/*
 * Callbacks for HttpRequest: a background result check, then handler-thread delivery.
 */
package com.lannolia.kinkabtan.api;

public abstract class HttpRequestListener
{
	public abstract boolean onCompletedInBackground(boolean success, String value);
	public abstract void onCompleted(boolean success, String value);
}
