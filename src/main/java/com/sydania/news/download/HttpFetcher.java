/*
 * Downloads a URL over HttpURLConnection into a byte array or a UTF-8 string, using 25-second
 * connect and read timeouts unless the caller gives others. Every overload ends in the
 * four-argument fetchBytes. That method returns null when the server reports a missing resource
 * and throws on other I/O failures.
 */
package com.sydania.news.download;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.AutoCloseInputStream;

public class HttpFetcher {

	public static String fetchText( String urlstr ) 
	throws IOException 
	{
		byte bytes[] = fetchBytes( urlstr, 25000, 25000, null );
		// The body is decoded as UTF-8 whatever charset the response declares, and a null byte
		// result stays null.
		return bytes != null ? IOUtils.toString( bytes, "utf-8" ) : null;
	}

	public static String fetchText( String urlstr, AtomicInteger out_response_code  ) 
	throws IOException 
	{
		return fetchText( urlstr, 25000, 25000, out_response_code );
	}

	public static String fetchText( String urlstr, int connection_timeout, int read_timeout, AtomicInteger out_response_code ) 
	throws IOException 
	{
		byte bytes[] = fetchBytes( urlstr, connection_timeout, read_timeout, out_response_code );
		return bytes == null ? null : IOUtils.toString( bytes, "utf-8" );
	}

	public static byte[] fetchBytes( String urlstr ) 
	throws IOException {
		return HttpFetcher.fetchBytes( urlstr, 25000, 25000, null );
	}

	public static byte[] fetchBytes( String urlstr, int connection_timeout, int read_timeout, AtomicInteger out_response_code ) 
	throws IOException 
	{
		// Disables HTTP keep-alive for every connection in the process, not only this one.
		System.setProperty("http.keepAlive", "false");
		URL url = new URL( urlstr );
		HttpURLConnection connection = (HttpURLConnection)url.openConnection();
		try {
			connection.setConnectTimeout( connection_timeout );
			connection.setReadTimeout( read_timeout );
			connection.setDoInput( true );

			// getResponseCode sends the request, so the code is recorded before the body is read,
			// and the caller still gets it, for example 404, when the method then returns null.
			if ( out_response_code != null )
				out_response_code.set( connection.getResponseCode() );

			// toByteArray reads to end of stream, at which point AutoCloseInputStream closes the
			// stream.
			byte result[] = IOUtils.toByteArray( new AutoCloseInputStream( connection.getInputStream() ) );
			return result;
		}
		catch ( FileNotFoundException e ) {
			// getInputStream throws FileNotFoundException for a missing resource such as a 404,
			// and this is reported as null rather than as an error.
			return null;
		} finally {
			connection.disconnect();
		}
	}
}
