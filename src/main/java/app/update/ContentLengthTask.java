/*
 * Opens a GET connection to the given URL in the background and returns the Content-Length value
 * reported by HttpURLConnection. The result is 0 when the URL is malformed or the connection
 * fails, and -1 when the server sends no length.
 */
package app.update;

import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ContentLengthTask extends AsyncTask<Void, Void, Long> {

	public String url;

	public ContentLengthTask(String url) {
		this.url = url;
	}

	@Override
	public Long doInBackground(Void... unused) {
		long length = 0;

		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("GET");
			connection.setDoOutput(false);
			connection.connect();
			length = connection.getContentLength();
			connection.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return length;
	}
}
