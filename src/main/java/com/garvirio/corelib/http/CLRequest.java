/*
 * Sends one HTTP request carrying a string body and returns the response body as a string through
 * a CLIResponseHttp callback. sendRequest opens the connection, applies the optional read timeout
 * and headers, and writes the body. On a 200 response it decodes the body as gzip, deflate or
 * plain, chosen from the response's Content-Encoding, and calls onSuccess. Any other status code
 * ends without a callback, and any exception goes to onFailed with the exception text. The finally
 * block disconnects the connection in every case.
 */
package com.garvirio.corelib.http;

import com.garvirio.corelib.util.CLUtilities;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class CLRequest
{

	public static void sendRequest(String method, String url, String parametre, String encoding, String contentType,
			int timeout, CLIResponseHttp cliResponseHttp)
	{
		HttpURLConnection conn = null;

		InputStream in = null;
		OutputStream out = null;

		try
		{
			URL obj = new URL(url);

			// getBytes() with no charset argument uses the platform default charset.
			byte[] reqEntity = parametre.getBytes();
			conn = (HttpURLConnection) obj.openConnection();

			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// A timeout of 0 leaves the read timeout at the connection's default; no connect
			// timeout is set.
			if (timeout != 0)
			{
				conn.setReadTimeout(timeout);
			}
			// An empty string skips the header; a null encoding or content type throws here and is
			// reported through onFailed.
			if (!encoding.equals(""))
			{
				conn.setRequestProperty("Accept-Encoding", encoding);
			}
			if (!contentType.equals(""))
			{
				conn.setRequestProperty("Content-Type", contentType);
			}
			conn.setRequestMethod(method);
			conn.connect();

			out = conn.getOutputStream();
			out.write(reqEntity);
			out.close();

			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				// decompress the response body according to its content encoding
				if ("gzip".equals(conn.getContentEncoding()))
				{
					in = new GZIPInputStream(conn.getInputStream());
				}
				else
				{
					// Inflater() reads zlib-wrapped deflate data, as the HTTP deflate encoding specifies.
					if ("deflate".equals(conn.getContentEncoding()))
					{
						in = new InflaterInputStream(conn.getInputStream(), new Inflater());
					}
					else
					{
						in = conn.getInputStream();
					}
				}

				String streamToString = CLUtilities.getInstance().streamToString(in);
				cliResponseHttp.onSuccess(streamToString);
			}

			if (in != null)
			{
				in.close();
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			// in is still null when the failure happened before the response stream was opened.
			cliResponseHttp.onFailed(CLUtilities.getInstance().streamToString(in), e.toString());

		}
		finally
		{
			if (conn != null)
			{
				conn.disconnect();
			}
		}

	}
}
