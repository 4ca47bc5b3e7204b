/*
 * Re-downloads a list of purchased articles in the background and reports progress to listeners by
 * broadcast. onCreate starts one DownloadTask over AppUtils.pathRetelechargerAchats. For each id,
 * the task fetches a zip, saves it under the data path and extracts it into tmp. It then reads
 * tmp/result.plist with parseResponse and either shows an alert through the static activite and
 * alert, or moves the article folder into the per-language folder. The static context, activite
 * and alert must be set before the service starts, because the background thread and the UI
 * callbacks use them.
 */
package com.emc.webservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import app.common.text.util.StringUtils;
import app.database.ArticleDao;
import app.language.AppUtils;
import app.support.AuthHelper;
import app.support.LanguageManager;
import app.update.HttpMethod;
import app.update.ZipDownloader;
import app.zip2.ZipArchive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ServiceRetelechargerAchats extends Service {

	/**
	 * Action shared by every progress and end-of-run broadcast, so a receiver registered for it
	 * gets all of them.
	 */
	public static final String CUSTOM_INTENT = "es.tempos21.sync.client.RetelechargerAchatReceiver";
	public static final String sdcardPath = StringUtils.buildString(new StringBuilder(), "/");
	public static AlertDialog alert = null;
	public static Context context = null;
	public static Activity activite = null;
	/**
	 * Articles finished in this run; it is bumped even when the response had no entity, so it
	 * tracks loop position more than saved files.
	 */
	public int downloadedCount = 0;
	/**
	 * Cleared only when free external space is too small; it then mutes progress broadcasts and
	 * turns the final label into "noMemory".
	 */
	public boolean memoryAvailable = true;
	/**
	 * Size of the list for this run: set in onCreate and reset to 0 in onDestroy.
	 */
	public static int totalRetelecharger = 0;

	/**
	 * Set in onPreExecute and cleared only in onDestroy, so it stays true after the task ends
	 * until the service itself is destroyed.
	 */
	public static boolean isRunning = false;

	// DownloadTask variable
	public DownloadTask downloadTask;

	// class to Download multiple paths with AsyncTask and send information to the Activity using Intents
	public class DownloadTask extends AsyncTask<String, Integer, String> {

		public String articleTitle;
		public InputStream inputStream;
		public int currentIndex = 0;
		/**
		 * Reads the same static array that onCreate passes to execute, so paths.length in
		 * downloadArticles matches the indexes used here.
		 */
		public String[] articleIds = AppUtils.pathRetelechargerAchats;
		public String inApp;

		@Override
		public String doInBackground(final String... paths) {
			String downloadResult = downloadArticles(paths);
			return downloadResult;
		}

		// download every element of the array until the task is canceled
		public String downloadArticles(String... paths) {
			// currentIndex is a field, so the loop always starts from whatever value the task was
			// built with, which is 0 for a new task.
			int count = paths.length;
			inApp = "1";
			while (currentIndex < count) {
				if (isCancelled()) {
					break;
				}
				AppUtils.getConnectedState(context);
				AppUtils.getLastUserConnexion(context);
				ZipDownloader zipDownloader;
				// A new downloader is built for each article so parameters and headers from the
				// previous id are not carried over.
				zipDownloader = new ZipDownloader(AppUtils.getWS_DOWNLOAD_ARTICLE());
				zipDownloader.addParameter(AppUtils.getMl(), AppUtils.getLastUserConnexion(context));
				zipDownloader.addParameter(AppUtils.getId(), AppUtils.getUdidDevice(context));
				zipDownloader.addParameter("articleid", articleIds[currentIndex]);
				zipDownloader.addParameter("inapp", inApp);
				zipDownloader.addParameter(AppUtils.getL(), LanguageManager.getInstance().getCurrentLanguage());
				zipDownloader.addParameter(AppUtils.getO(), "android");
				zipDownloader.addParameter(AppUtils.getV(), "3.4.6");
				// The check header is computed from this same timestamp, so both must come from
				// one call for the pair to match.
				final String x_emcmob_timestamp = AuthHelper.getEmcMobTimestamp();
				zipDownloader.addHeader("x-emcmob-timestamp", x_emcmob_timestamp);
				final String x_emcmob_check = AuthHelper.getEmcMobCheck(context, x_emcmob_timestamp);
				zipDownloader.addHeader("x-emcmob-check", x_emcmob_check);
				if (!(AppUtils.usermail.isEmpty())) {
					zipDownloader.addHeader("x-emcmob-email", AppUtils.usermail);
				}
				if (isCancelled()) {
					break;
				}
				try {
					ArticleDao datasource = new ArticleDao(context);
					datasource.open();
					articleTitle = datasource.findById(articleIds[currentIndex]).getTitre();
					datasource.close();
					// An empty last-user value ends the whole run at once; onPostExecute then
					// still reports "finish".
					if (AppUtils.getLastUserConnexion(context).equals("")) {
						return "done";
					}
					zipDownloader.execute(HttpMethod.GET);
					// A separate client is built for each article, with https on port 443 over a
					// single-connection manager, and it sends the request prepared by
					// zipDownloader.
					final DefaultHttpClient myHttpClient = new DefaultHttpClient();
					final X509HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
					final SchemeRegistry schemeRegistry = new SchemeRegistry();
					final SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
					sslSocketFactory.setHostnameVerifier(hostnameVerifier);
					schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
					final SingleClientConnManager multiThreadedConnManager = new SingleClientConnManager(myHttpClient.getParams(), schemeRegistry);
					final DefaultHttpClient myDefaultHttpClient = new DefaultHttpClient(multiThreadedConnManager, myHttpClient.getParams());
					HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
					HttpResponse myHttpResponse = myDefaultHttpClient.execute(zipDownloader.getRequest());
					HttpEntity myHttpEntity = myHttpResponse.getEntity();
					if (myHttpEntity != null) {
						long myLongFileSize = myHttpEntity.getContentLength();
						inputStream = myHttpEntity.getContent();
						// Needs five times the announced size free before writing; for example, a
						// 2,000,000-byte zip needs 10,000,000 bytes free.
						if (!(AppUtils.hasFreeMemoryExternal((long) myLongFileSize * 5))) {
							memoryAvailable = false;
							return "done";
						}
						OutputStream output = new FileOutputStream(AppUtils.pathData() + "/data" + articleIds[currentIndex] + ".zip");
						byte[] buffer = new byte[4096];
						int bytesRead = 0;
						long total = 0;
						// Progress is a percentage of the announced length; after 8192 of 20480
						// bytes it publishes 8192*100/20480 = 40.
						while ((bytesRead = inputStream.read(buffer)) != -1) {
							if (isCancelled()) {
								break;
							}
							total += bytesRead;
							publishProgress((int) ((total * 100) / myLongFileSize));
							output.write(buffer, 0, bytesRead);
						}
						output.flush();
						output.close();
						inputStream.close();
						// A cancel during the copy stops here, before extraction, so no partial
						// article reaches the article folders.
						if (isCancelled()) {
							return "done";
						}
						FileInputStream is = new FileInputStream(AppUtils.pathData() + "/data" + articleIds[currentIndex] + ".zip");
						String folder = AppUtils.pathData() + "/tmp/";
						ZipArchive zipArchive = new ZipArchive(is, folder);
						// Extraction writes the article under tmp/<id>, and the server status
						// file, if present, as tmp/result.plist.
						zipArchive.extractWithFolders(articleIds[currentIndex]);
						final String articleId = articleIds[currentIndex];
						String responseString = "";
						final File result = new File(AppUtils.pathData() + "/tmp/result.plist");
						if (result.exists()) {
							try {
								responseString = parseResponse(new FileInputStream(result));
								// A non-empty result means the server reported an error: either
								// its own ErrMsg text or "false" when CodeOk was not true with no
								// message given.
								if (!(responseString.equals(""))) {
									final String message = responseString;
									// Alerts must be built on the UI thread; the temp files are
									// kept until the user presses the button, which deletes them.
									activite.runOnUiThread(() -> {
									alert.setTitle(context.getString(R.string.titreAlertInternet));
									if (message.equals("false")) {
										alert.setMessage(context.getString(R.string.contenuAlertInternet));
									}
									else {
										alert.setMessage(message);
									}
									alert.setButton(Dialog.BUTTON_POSITIVE, context.getString(R.string.bouttonPositifAlertInternet), new OnClickListener() {
										public void onClick(final DialogInterface dialog, final int which) {
											try {
												deleteRecursively(new File(AppUtils.pathData() + "/tmp/" + articleId));
												deleteRecursively(result);
											} catch (IOException e) {
												e.printStackTrace();
											}
											alert.dismiss();
										}
									});
									alert.show();
									});
								}
								else if (!new File(AppUtils.pathData() + "/tmp/" + articleId + "/article.html.Crypt.sec").exists()) {
									activite.runOnUiThread(() -> {
									alert.setTitle(context.getString(R.string.titreAlertInternet));
									alert.setMessage(context.getString(R.string.contenuAlertInternet));
									alert.setButton(Dialog.BUTTON_POSITIVE, context.getString(R.string.bouttonPositifAlertInternet), new OnClickListener() {
										public void onClick(final DialogInterface dialog, final int which) {
											try {
												deleteRecursively(new File(AppUtils.pathData() + "/tmp/" + articleId));
												deleteRecursively(result);
											} catch (final IOException e) {
												e.printStackTrace();
											}
											alert.dismiss();
										}
									});
									alert.show();
									});
								}
								else {
									// The old copy is removed first so the rename can put the new
									// folder in its place.
									deleteRecursively(new File(AppUtils.pathData() + "/EMCArticleGratuit_" + LanguageManager.getInstance().getCurrentLanguage() + "/" + articleId));
									File oldFileName = new File(AppUtils.pathData() + "/tmp/" + articleId);
									if (!(oldFileName.renameTo(new File(AppUtils.pathData() + "/EMCArticleGratuit_" + LanguageManager.getInstance().getCurrentLanguage() + "/" + articleId)))) {
									}
									try {
										deleteRecursively(new File(AppUtils.pathData() + "/tmp/" + articleId));
										deleteRecursively(result);
									}
									catch (IOException e) {
										e.printStackTrace();
									}
								}

							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (XmlPullParserException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						else if (new File(AppUtils.pathData() + "/tmp/" + articleId + "/article.html.Crypt.sec").exists()) {
							deleteRecursively(new File(AppUtils.pathData() + "/EMCArticleGratuit_" + LanguageManager.getInstance().getCurrentLanguage() + "/" + articleId));
							File oldFileName = new File(AppUtils.pathData() + "/tmp/" + articleId);
							if (!(oldFileName.renameTo(new File(AppUtils.pathData() + "/EMCArticleGratuit_" + LanguageManager.getInstance().getCurrentLanguage() + "/" + articleId)))) {
							}
							try {
								deleteRecursively(new File(AppUtils.pathData() + "/tmp/" + articleId));
							}
							catch (IOException e) {
								e.printStackTrace();
							}
						}
						else {
							activite.runOnUiThread(() -> {
							alert.setTitle(context.getString(R.string.titreAlertInternet));
							alert.setMessage(context.getString(R.string.contenuAlertInternet));
							alert.setButton(Dialog.BUTTON_POSITIVE, context.getString(R.string.bouttonPositifAlertInternet), new OnClickListener() {
								public void onClick(final DialogInterface dialog, final int which) {
									try {
										deleteRecursively(new File(AppUtils.pathData() + "/tmp/" + articleId));
									} catch (final IOException e) {
										e.printStackTrace();
									}
									alert.dismiss();
								}
							});
							alert.show();
							});
						}
						// The downloaded zip is removed after each article, whatever the outcome
						// above.
						File file = new File(AppUtils.pathData() + "/data" + articleIds[currentIndex] + ".zip");
						if (!file.delete()) {
							file.delete();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// The run ends here, so the failure is shown before "finish" closes the progress
					activite.runOnUiThread(() -> {
					alert.setTitle(context.getString(R.string.titreAlertInternet));
					alert.setMessage(context.getString(R.string.contenuAlertInternet));
					alert.setButton(Dialog.BUTTON_POSITIVE, context.getString(R.string.bouttonPositifAlertInternet), (OnClickListener) null);
					alert.show();
					});
					// Any exception ends the run and skips the remaining ids; since
					// memoryAvailable is unchanged, listeners still get "finish".
					return "done";
				}
				// Both counters advance together, so downloadedCount equals currentIndex for the
				// next pass.
				downloadedCount++;
				currentIndex++;
				if (isCancelled()) {
					break;
				}
			}
			return "done";
		}

		// Method to update progress of download task
		@Override
		public void onProgressUpdate(Integer... values) {
			// After the memory check fails no more progress is sent, so the last message a
			// receiver gets is "noMemory".
			if (memoryAvailable) {
				// Create a new Intent to create a custom Intent with the values that wants to send you
				Intent myIntent = new Intent();
				myIntent.setAction(CUSTOM_INTENT);
				// the progress of the article (loop)
				myIntent.putExtra("progress", StringUtils.newBuilder("").append(values[0]).toString());
				// the label of the article you are downloading
				myIntent.putExtra("label", articleTitle + "");
				// the current number of article (loop)
				myIntent.putExtra("number", downloadedCount + 1 + "");
				// Send the Intent
				sendBroadcast(myIntent);
			}
		}

		// On finish the multiple article download it call this method
		@Override
		public void onPostExecute(String result) {
			// doInBackground always returns "done", so this branch runs whenever the task
			// completes without being cancelled.
			if ((String) result != null) {
				// Create a new Intent to create a custom Intent with the values that wants to send you
				Intent myIntent = new Intent();
				myIntent.setAction(CUSTOM_INTENT);
				if (memoryAvailable) {
					myIntent.putExtra("label", "finish");
				}
				else {
					myIntent.putExtra("label", "noMemory");
				}
				// Send the Intent
				sendBroadcast(myIntent);
			}

			// Re-enables the auto update that onPreExecute turned off; this runs only on normal
			// completion.
			AppUtils.enableAutoUpdate(appContext);

		}

		// Mark the service as running and disable auto update before start downloading the multiple articles
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			isRunning = true;
			AppUtils.disableAutoUpdate(appContext);
		}

		/**
		 * AsyncTask calls this instead of onPostExecute after cancel; it is empty, so no
		 * end-of-run broadcast is sent in that case.
		 */
		@Override
		public void onCancelled() {

		}
	}

	/**
	 * Application context, taken in onCreate before the task starts, so onPreExecute can use it.
	 */
	public Context appContext;

	/**
	 * Returns null, so clients cannot bind; the service only runs when it is started.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		appContext = getApplicationContext();
		return null;
	}

	/**
	 * onCreate runs once per service instance, so repeated start requests do not launch a second
	 * task while this one lives.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
		totalRetelecharger = AppUtils.pathRetelechargerAchats.length;
		downloadTask = new DownloadTask();
		downloadTask.execute(AppUtils.pathRetelechargerAchats);

	}

	@Override
	public void onDestroy() {
		// cancel task if the service is destroyed
		super.onDestroy();
		// Passing true also interrupts the worker thread; the loop checks isCancelled before,
		// during and after each download.
		downloadTask.cancel(true);
		totalRetelecharger = 0;
		isRunning = false;
	}

	/**
	 * Nothing is done per start request; all work was launched from onCreate.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	/**
	 * Walks a key/value list in which each key tag comes before a true, false or string tag.
	 * Example: a CodeOk key followed by false, with no ErrMsg, returns "false"; CodeOk followed by
	 * true returns "" unless an ErrMsg string is present. A missing CodeOk key also yields
	 * "false".
	 */
	public String parseResponse(InputStream in) throws XmlPullParserException, IOException {
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(in, null);
		int eventType = parser.getEventType();
		boolean done = false;
		boolean codeOk = false;
		String errMsg = "";
		String key = "";
		String name = null;

		while (!done) {
			name = parser.getName();

			switch (eventType) {
			case XmlPullParser.START_TAG:
				if ("key".equalsIgnoreCase(name)) {
					// nextText moves the parser to the closing key tag, so the following next()
					// reaches the value tag that goes with this key.
					key = parser.nextText();
				}
				else if ("false".equalsIgnoreCase(name)) {
					if (key.equals("CodeOk")) {
						codeOk = false;
					}
				}
				else if ("true".equalsIgnoreCase(name)) {
					if (key.equals("CodeOk")) {
						codeOk = true;
					}
				}
				else if ("string".equalsIgnoreCase(name)) {
					if (key.equals("ErrMsg")) {
						errMsg = parser.nextText();
					}
				}
				break;
			case XmlPullParser.END_DOCUMENT:
				done = true;
				break;
			}
			eventType = parser.next();
		}

		// Folds "not ok and no message" into the sentinel "false", which the caller maps to the
		// generic alert text.
		if (codeOk == false && errMsg.equals("")) {
			errMsg = "false";
		}
		return errMsg;
	}

	/**
	 * Deletes depth-first: files go at once, and a directory goes only after its entries are gone
	 * and it lists as empty.
	 */
	public void deleteRecursively(File f) throws IOException {

		if (f.isDirectory()) {

			if (f.list().length == 0) {
				f.delete();
			} else {

				for (final String file : f.list()) {
					final File temp = new File(f, file);
					deleteRecursively(temp);
				}
				// The list is read again so a directory is not deleted while a child that could
				// not be removed is still in it.
				if (f.list().length == 0) {
					f.delete();
				}
			}
		} else {
			f.delete();
		}
	}

}
