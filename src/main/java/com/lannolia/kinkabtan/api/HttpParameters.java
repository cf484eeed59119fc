/*
 * Builds a URL query string: the first addParam call starts it with "?" and later calls join with
 * "&". Each value is URL-encoded as UTF-8, while keys are used unchanged. toString returns null
 * until a parameter is added.
 */
package com.lannolia.kinkabtan.api;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Create the string from parameters and encode them.
 * */
public class HttpParameters
{
	public String mParams;

	public void addParam(String key, Object value)
	{
		String valueStr = value.toString();
		
		try
		{
			valueStr = URLEncoder.encode(valueStr, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
		}

		String param = key + "=" + valueStr;

		if (mParams == null)
		{
			mParams = "?";
		}
		else
		{
			mParams += "&";
		}

		mParams += param;
	}

	@Override
	public String toString()
	{
		return mParams;
	}
}
