package app.update;

import app.language.AppUtils;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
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
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.protocol.HTTP;

import common.util.text.helper.StringUtils;

/**
 * Either builds a GET without sending it, or sends a POST and saves its body as data.zip under
 * AppUtils.pathData().
 */
public class ZipDownloader {

	/**
	 * Attributes
	 */
	public String url;
	/**
	 * Set only by execute with GET, and null until then.
	 */
	public HttpGet request ;
	/**
	 * The Stream from which the response data is read.
	 */
	public InputStream responseStream;
	
	// the list of fields to send as a parameters
	public ArrayList<NameValuePair> params;
	// the list of headers to send
	public ArrayList<NameValuePair> headers;

	/**
	 * Constructor.
	 * Initializes the url and the ArrayLists
	 * @param url
	 */
	public ZipDownloader(String url) {
		this.url = url;
		params = new ArrayList<NameValuePair>();
		headers = new ArrayList<NameValuePair>();
	}
	
	/**
	 * Add name-value pair to headers
	 * @param name
	 * @param value
	 */
	public void addHeader( String name, String value ) {
		StringUtils.addPair( name, value, headers );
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
	public void execute( HttpMethod httpMethode ) throws Exception {
		
		// Any method other than GET or POST does nothing.
		switch( httpMethode ) {
			case GET:
			{
				// Processing GET Method [Simple Type]: only builds the request
				String combinedParams = "";
				if( !params.isEmpty() ) {
					// Pairs follow "&", never "?", so they extend a query already in url: url
					// "x?k=1" with p=2 gives "x?k=1&p=2". Names and values are inserted as given.
					combinedParams += "&";
					for( NameValuePair p : params ) {
						String paramString = p.getName() + "=" + p.getValue();
						// A length of 1 means only the leading "&" so far.
						if( combinedParams.length() > 1 ) {
							combinedParams = StringUtils.concat3( combinedParams, "&", paramString );
						} else {
							combinedParams = StringUtils.concat( combinedParams, paramString );
						}
					}
				}
				request = new HttpGet( StringUtils.appendAll( new StringBuilder(), url, combinedParams ) );
				for( NameValuePair h : headers ) {
					request.addHeader( h.getName(), h.getValue() );
				}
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
					httpPost.setEntity( new UrlEncodedFormEntity( params, HTTP.UTF_8 ) );
				}
				// Exceptions from send stop here; the only result is the file.
				try {
					send( httpPost );
				} catch( Exception e ) {
					// Do Nothing
				}
				break;
			}
		}
	}
	
	/**
	 * Executes the request and writes the response body to data.zip in the data folder.
	 * @param request
	 */
	public final void send(HttpUriRequest request) {
		// No timeout is set, so the client defaults apply.
		HttpClient client = new DefaultHttpClient();
		try {
			X509HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
			SchemeRegistry registry = new SchemeRegistry();
			SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
			socketFactory.setHostnameVerifier( ( X509HostnameVerifier ) hostnameVerifier );
			// Only https is registered, so this client cannot route a request to an http URL.
			registry.register( new Scheme( "https", socketFactory, 443 ) );
			SingleClientConnManager mgr = new SingleClientConnManager( client.getParams(), registry );
			client = new DefaultHttpClient( mgr, client.getParams() );
			// This sets the default for every HttpsURLConnection in the process.
			HttpsURLConnection.setDefaultHostnameVerifier( hostnameVerifier );
			HttpResponse httpResponse = client.execute( request );
			httpResponse.getStatusLine().getStatusCode();
			httpResponse.getStatusLine().getReasonPhrase();
			HttpEntity entity = httpResponse.getEntity();
			if( entity != null ) {
				responseStream = entity.getContent();
				// Opening truncates any existing data.zip, so an error while copying leaves a
				// partial file.
				OutputStream fos = new FileOutputStream( AppUtils.pathData()+"/data.zip" );
				// read from is to buffer
				byte[] buf = new byte[1024];
				int len;
				// Copies in 1024-byte chunks and writes only len bytes of each read, since the
				// last read usually fills just part of buf.
				while((len = responseStream.read(buf)) !=-1){
				    fos.write(buf, 0, len);
				}
				fos.flush();
				// close streams
				fos.close();
				readStream( responseStream );
				responseStream.close();
			}
		} catch( ClientProtocolException e ) {
			// The connection manager is shut down only on these two errors.
			client.getConnectionManager().shutdown();
			e.printStackTrace();
		} catch( IOException e ) {
			client.getConnectionManager().shutdown();
			e.printStackTrace();
		}
	}
	
	public HttpGet getRequest()  {
		return request;
	}
	
	/**
	 * Reads the whole stream as text, one "\n" after each line, and closes it.
	 * @param body
	 * @return the text read
	 */
	public static String readStream(InputStream body) {
		// No charset is given, so bytes are decoded with the platform default charset.
		BufferedReader bufferedReader = new BufferedReader( new InputStreamReader( body ) );
    	StringBuilder responseText = new StringBuilder();
    	try {
			String line = "";
			while( ( line = bufferedReader.readLine() ) != null ) {
				// Line endings are normalized: "a\r\nb" comes back as "a\nb\n", always with a
				// trailing newline.
				responseText.append( line + "\n" );
			}
		} catch( IOException e ) {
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
}
