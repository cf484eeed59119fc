/*
 * Runs one HTTP request on a new background thread and reports the result to an
 * HttpRequestListener in two steps: first on that worker thread, then on the thread of a shared
 * static Handler. A null list of form pairs means GET, and any list means POST with a UTF-8 form
 * body. Basic credentials apply only when set on an instance before its request call.
 */
package com.lannolia.kinkabtan.api;

import android.os.Handler;
import android.os.Message;

import com.lannolia.kinkabtan.utility.Util;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpRequest
{
	/**
	 * Created at class load with the no-argument constructor, so it posts to the Looper of
	 * whichever thread first initializes HttpRequest; that thread must have a Looper.
	 */
	private static Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
		}
	};

	private String mUsername = null;
	private String mPassword = null;
	
	public static void request(String host, String partialUrl, HttpRequestListener... listener)
	{
		request(host, partialUrl, null, listener);
	}

	/**
	 * The static overloads build a fresh instance each time, so requests made through them never
	 * carry credentials.
	 */
	public static void request(String host, String partialUrl, List<NameValuePair> postValuePairs, HttpRequestListener... listener)
	{
		Util.log("request: " + host + partialUrl);
		new HttpRequest().request(host + partialUrl, postValuePairs, listener);
	}
	
	public void request(String url, final List<NameValuePair> postValuePairs, HttpRequestListener... listener)
	{
		final DefaultHttpClient client = HttpsClient.getHttpClient();

		final HttpRequestBase request = (postValuePairs == null ? new HttpGet(url) : new HttpPost(url));
		
		// An empty username skips authentication even if a password is set.
		if (mUsername != null && mPassword != null && !mUsername.isEmpty())
		{
			CredentialsProvider provider = new BasicCredentialsProvider();
						
			UsernamePasswordCredentials credentials =
			    new UsernamePasswordCredentials(mUsername, mPassword);
			
			provider.setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT), credentials);
		
			client.setCredentialsProvider(provider);
		}
		
		// Only the first listener is used; passing none runs the request with no callback.
		final HttpRequestListener lsnr = (listener.length > 0 ? listener[0] : null);

		new Thread()
		{
			private boolean isSuccess = false;

			public void run()
			{
				String ret = "";

				try
				{
					if (postValuePairs != null)
					{
						((HttpPost) request).setEntity(new UrlEncodedFormEntity(postValuePairs, "UTF-8"));
					}

					HttpResponse response = client.execute(request);
					
					response.getStatusLine().getStatusCode();

					HttpEntity entity = response.getEntity();

					if (entity != null)
					{
						// Success depends only on the response having a body.
						isSuccess = true;
						ret = EntityUtils.toString(entity, "UTF-8");
					}
				}
				catch (Exception e)
				{
					request.abort();
				}

				if (lsnr != null)
				{
					// onCompleted receives the background callback's return value as its success
					// flag, not isSuccess itself.
					final boolean successInBackground = lsnr.onCompletedInBackground(isSuccess, ret);

					final String tempRet = ret;

					// Deliver the result on the handler's thread
					mHandler.post(new Runnable()
					{
						public void run()
						{
							lsnr.onCompleted(successInBackground, tempRet);
						}
					});
				}
			}
		}.start();
	}
	
	public void setAuthentication(String username, String password)
	{
		this.mUsername = username;
		this.mPassword = password;
	}
}
