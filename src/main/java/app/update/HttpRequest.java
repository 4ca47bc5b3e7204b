/*
 * Builds one HTTP GET or POST from the public url, params and headers fields, runs it with a fresh
 * Apache HttpClient, and leaves the outcome in the public statusCode and responseBody fields.
 * Callers fill params through addParameter and headers through the public list itself, then call
 * execute2. execute2 builds the request for the chosen method and passes it to send. send sets up
 * the client, executes the request and reads the body as text through readStream.
 */
package app.update;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;

import common.util.text.helper.StringUtils;

public class HttpRequest {

	/**
	 * Attributes
	 */
	public String url;
	/**
	 * Set by send from the response status line. It keeps its previous value, 0 on a new object,
	 * when send ends in an exception before a response arrives.
	 */
	public int statusCode;
	/**
	 * Stays null when the response has no entity or the request never completes.
	 */
	public String responseBody;
	
	/**
	 * The Stream from which the response data is read.
	 */
	public InputStream responseStream;
	
	/**
	 * Milliseconds, used for both the connect and the read timeout. 0 makes send skip the
	 * parameter setup and use the client defaults.
	 */
	public int timeout = 0;
	
	// the list of fields to send as a parameters
	public ArrayList<NameValuePair> params;
	// the list of headers to send
	public ArrayList<NameValuePair> headers;

	/**
	 * Constructor.
	 * Initializes the url and the ArrayLists
	 * @param url
	 */
	public HttpRequest(String url) {
		this.url = url;
		params = new ArrayList<NameValuePair>();
		headers = new ArrayList<NameValuePair>();
	}

	/**
	 * Reads the whole stream as text, one "\n" after each line, and closes it.
	 * @param body
	 * @return the text read
	 */
	public static String readStream(InputStream body) {
		// InputStreamReader without a charset decodes with the platform default charset.
		BufferedReader bufferedReader = new BufferedReader( new InputStreamReader( body ) );
    	StringBuilder responseText = new StringBuilder();
    	try {
			String line = "";
			while( ( line = bufferedReader.readLine() ) != null ) {
				// readLine strips any of \n, \r or \r\n, and "\n" is appended after every line, so
				// the input "a\r\nb" returns "a\nb\n".
				responseText.append( line + "\n" );
			}
		} catch( IOException e ) {
			// On a read failure the text gathered so far is returned, and the finally block still
			// closes the stream.
			e.printStackTrace();
		} finally {
			try {
				body.close();
			} catch( IOException e ) {
				e.printStackTrace();
			}
		}
		return responseText.toString();
	}
	
	/**
	 * Add name-value pair to parameters
	 * @param name
	 * @param value
	 */
	public void addParameter( String name, String value ) {
		StringUtils.addPair( name, value, params );
	}
	
	/**
	 * @param httpMethode
	 * @throws Exception
	 */
	public void execute2( HttpMethod httpMethode ) throws Exception {
		
		// Only GET and POST do anything. Any other value returns without touching statusCode or
		// responseBody.
		switch( httpMethode ) {
			case GET:
			{
				// Processing GET Method [Simple Type]
				String combinedParams = "";
				if( !params.isEmpty() ) {
					combinedParams += "?";
					for( NameValuePair p : params ) {
						String paramString = p.getName() + "=" + p.getValue();
						// A length of 1 means only "?" is present, so the first pair goes in
						// without a leading "&".
						if( combinedParams.length() > 1 ) {
							combinedParams = StringUtils.concat3( combinedParams, "&", paramString );
						} else {
							combinedParams = StringUtils.concat( combinedParams, paramString );
						}
					}
				}
				HttpGet httpGet = new HttpGet( StringUtils.appendAll( new StringBuilder(), url, combinedParams ) );
				for( NameValuePair h : headers ) {
					httpGet.addHeader( h.getName(), h.getValue() );
				}
				// Exceptions that send does not catch itself propagate out of execute2 on the GET
				// path.
				send( httpGet );
				break;
			}
			case POST:
			{
				// Processing POST Method [Simple Type]
				HttpPost httpPost = new HttpPost( url );
				for( NameValuePair h : headers ) {
					httpPost.addHeader( h.getName(), h.getValue() );
				}
				if( !params.isEmpty() ) {
					// The params are sent as a UTF-8 form body only when the list is non-empty;
					// otherwise the POST has no body.
					httpPost.setEntity( new UrlEncodedFormEntity( params, HTTP.UTF_8 ) );
				}
				// On the POST path every exception from send is caught, so a failure shows only
				// through the result fields.
				try {
					send( httpPost );
				} catch( Exception e ) {
					// Do Nothing
				}
				break;
			}
			default:
				break;
		}
	}
	
	/**
	 * Executes the request, stores the status code and reads the response body.
	 * @param request
	 */
	public final void send(HttpUriRequest request) {
		HttpClient client = null;
		if( timeout != 0 ) {
			BasicHttpParams httpParams = new BasicHttpParams();
			int timeOut = timeout;
			HttpConnectionParams.setConnectionTimeout( httpParams, timeOut );
			HttpConnectionParams.setSoTimeout( httpParams, timeOut );
			client = new DefaultHttpClient( httpParams );
		} else {
			client = new DefaultHttpClient();
		}
		// The first client only supplies the params, which carry the timeout. A second client is
		// then built on a single-connection manager whose registry maps https to port 443 and http
		// to port 80.
		try {
			X509HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
			SchemeRegistry registry = new SchemeRegistry();
			SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
			socketFactory.setHostnameVerifier( ( X509HostnameVerifier ) hostnameVerifier );
			registry.register( new Scheme( "https", socketFactory, 443 ) );
			registry.register( new Scheme( "http", PlainSocketFactory.getSocketFactory(), 80 ) );
			SingleClientConnManager mgr = new SingleClientConnManager( client.getParams(), registry );
			client = new DefaultHttpClient( mgr, client.getParams() );
			// This sets the process-wide default verifier for HttpsURLConnection, so it also
			// affects other code that uses that class.
			HttpsURLConnection.setDefaultHostnameVerifier( hostnameVerifier );
			HttpResponse httpResponse = client.execute( request );
			// The status is stored before the body is read, so it is still available if reading
			// the body fails.
			statusCode = httpResponse.getStatusLine().getStatusCode();
			httpResponse.getStatusLine().getReasonPhrase();
			HttpEntity entity = httpResponse.getEntity();
			if( entity != null ) {
				// The field keeps a reference to the entity stream after readStream has drained
				// and closed it.
				responseStream = entity.getContent();
				responseBody = readStream( responseStream );
				responseStream.close();
			}
		} catch( ClientProtocolException e ) {
			client.getConnectionManager().shutdown();
			e.printStackTrace();
		} catch( IOException e ) {
			client.getConnectionManager().shutdown();
			e.printStackTrace();
		}
	}
}
