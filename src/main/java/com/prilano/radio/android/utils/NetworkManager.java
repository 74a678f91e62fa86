package com.prilano.radio.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.prilano.radio.android.Constants;
import com.prilano.radio.android.parsers.AbstractJsonParser;
import com.prilano.radio.android.parsers.AbstractXmlParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Class for performing networks operations.
 *
 */
public class NetworkManager {

	private Context context;
	private HttpClient httpClient;

	/**
	 * Constructor.
	 * 
	 * @param context The application context.
	 */
	public NetworkManager(Context context) {
		this.context = context;

		BasicHttpParams params = new BasicHttpParams();
		// Both timeouts are 25000 ms, which is 25 seconds, for connecting and for waiting on
		// socket data.
		final int connTimeoutMilliSeconds = Constants.CONNECTION_TIMEOUT; // Set the timeout in milliseconds until a connection is established.
		final int socketTimeoutMilliSeconds = Constants.READ_TIMEOUT; // Set the socket timeout in milliseconds.

		HttpConnectionParams.setConnectionTimeout(params, connTimeoutMilliSeconds);
		HttpConnectionParams.setSoTimeout(params, socketTimeoutMilliSeconds);
		
		this.httpClient = new DefaultHttpClient(params);
		// This fixed user agent is sent with every request made by this client.
		this.httpClient.getParams().setParameter(
				"http.useragent",
				"Mozilla/5.0(Linux; U; Android 2.2; en-gb; LG-P500 Build/FRF91) AppleWebKit/533.0 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
	}

	/**
	 * Checks for Internet connection.
	 * 
	 * @return true if there is Internet connection, otherwise false.
	 */
	public boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // getActiveNetworkInfo returns null when there is no active network.
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	/**
	 * Sends the http request to get the JSON response.
	 * 
	 * @param <T> The type this method returns.
	 * @param url The url of the request.
	 * @param parser The JSON parser.
	 * @return the parsed response.
	 * @throws Exception if any error occurs.
	 */
	public <T> T sendJsonRequest(String url, AbstractJsonParser<T> parser) throws Exception {
		InputStream is = null;
		try 
		{
			is = openNetworkStream(url);
			
			// readLine drops line breaks, so the lines reach the parser joined with no separator.
			// The reader uses the platform default charset.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String line;
			StringBuilder sb = new StringBuilder();
			
			while((line = reader.readLine()) != null)
			{
				sb.append(line);
			}
			
			return parser.parse(sb.toString());
		}
		finally 
		{
			// The stream is closed even when the parser throws, and the exception still reaches
			// the caller.
			FileUtils.safeClose(is);
		}
	}
	
	/**
	 * Sends the http request to get the server response and save it in a file in the application file directory.
	 * 
	 * @param url The url of the http request.
	 * @param fileName The filename where the server response will be saved.
	 * @throws Exception if any error occurs.
	 */
	public void cacheFile(String url, String fileName) throws Exception 
	{
		// Failures are only logged and never rethrown, so a caller cannot tell whether the file
		// was written.
		InputStream is = null;

		try 
		{
			is = openNetworkStream(url);
			// The file is stored in the app's private files directory under fileName.
			FileUtils.writeFile(is, new File(this.context.getFilesDir(), fileName).getAbsolutePath());
		}
		catch(Exception ex)
		{
			Logger.debug(getClass(), ex.toString());
		}
		finally 
		{
			FileUtils.safeClose(is);
		}
	}

	/**
	 * validate json
	 * @param is
	 * @return
	 */
	public static boolean isJsonValid(InputStream is) {

		// Only text that parses as a JSON object counts as valid, so a top-level array gives
		// false. The stream is read to its end but is not closed here.
		boolean res = true;

		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String line;
		StringBuilder sb = new StringBuilder();

		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			new JSONObject(sb.toString());
			
			res = true;
			Logger.debug(NetworkManager.class, "json is valid");
		}
		catch(Exception ex) {
			res = false;
			Logger.debug(NetworkManager.class, "json invalid");
			Logger.error(NetworkManager.class, ex.toString());
		}
		return res;
	}
	
	public <T> T sendXmlRequest(String url, AbstractXmlParser<T> parser) throws Exception
	{
		InputStream is = null;
		
		try 
		{
			is = openNetworkStream(url);
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));			
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(reader);
			
			return parser.parse(xpp);
		}
		finally 
		{
			FileUtils.safeClose(is);
		}
	}

	/**
	 * Returns the InputStream of the http server response.
	 * 
	 * @param url The url of the http request.
	 * @return InputStream of the http response.
	 * @throws Exception if the response fails.
	 */
	public InputStream openNetworkStream(String url) throws Exception 
	{
		// An error status fails like the network does, so no error page is parsed or cached. The
		// caller owns the stream and must close it.
		HttpGet get = new HttpGet(url);
		HttpResponse response = this.httpClient.execute(get);
		if (response.getStatusLine().getStatusCode() / 100 != 2) {
			get.abort();
			throw new IOException("HTTP " + response.getStatusLine().getStatusCode() + " for " + url);
		}

		return response.getEntity().getContent();
	}
}
