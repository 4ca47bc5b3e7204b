/*
 * Runs a background service that downloads each article of the current treatise as a zip, unpacks
 * it and installs it under the per-language article folder. Creating the service starts an
 * ArticleDownloadTask over AppUtils.path. The task reports progress by broadcast and, when it
 * ends, stores a status string and stops the service. onDestroy then sends that status in a final
 * broadcast. The service and task share the counters and flags declared on the class, along with
 * global flags in AppUtils that mark a download in progress.
 */
package com.emc.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;

import app.database.DownloadDao;
import app.database.TraiteDao;
import app.language.AppUtils;
import app.model.Favorite;
import app.support.AuthHelper;
import app.support.LanguageManager;
import app.update.HttpMethod;
import app.update.ZipDownloader;
import app.zip2.ZipArchive;

import com.emc.model.Article;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;

public class DownloadServiceTraite extends Service {

	/**
	 * Static context handed to the AppUtils and AuthHelper calls inside the download loop; the
	 * service's own context is not used for those calls.
	 */
	public static Context context;
	public static Activity activite;
	public static AlertDialog alert;
	
	// The path of the directory in the SD card where all data will be stored
	public static final String sdcardPath = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/";

	public static final String CUSTOM_INTENT = "es.tempos21.sync.client.ProgressReceiver";
	public static final String CUSTOM_ALL_TRAITES_INTENT = "es.tempos21.sync.client.AllTraite";
	/**
	 * Application context taken in onCreate, so the disable and enable auto-update calls in
	 * onPreExecute and onDestroy act on the same context.
	 */
	public Context appContext;
	
	/**
	 * Set from the free external storage check in the download loop and read by onPostExecute,
	 * which maps a false value to the "noMemory" status.
	 */
	public boolean memoryAvailable = true;
	/**
	 * Outcome written by onPostExecute before stopSelf and sent as the "label" extra by onDestroy:
	 * "finish", "noMemory", "error" or "canceled".
	 */
	public String status = "";
	public ArticleDownloadTask downloadTask;
	/**
	 * traiteNumber is the zero-based position of the article being downloaded. broadcastNumber and
	 * lastProgress remember the last progress broadcast so that onProgressUpdate can skip small
	 * steps.
	 */
	public int traiteNumber = 0, broadcastNumber = 0, lastProgress = 0;
	
	/**
	 * Deletes a directory recursively.
	 * 
	 * @param fileOrDirectory
	 *            The directory to be deleted.
	 * @throws IOException
	 */
	public void deleteRecursive(File fileOrDirectory) throws IOException {
		// Children are removed depth-first, then the directory is deleted only if it is empty
		// afterwards. Failed deletes are not reported, so anything that could not be removed stays
		// on disk.
		if (fileOrDirectory.isDirectory()) {
			if (fileOrDirectory.list().length == 0) {
				fileOrDirectory.delete();
			} else {
				for (String temp : fileOrDirectory.list()) {
					deleteRecursive(new File(fileOrDirectory, temp));
				}
				if (fileOrDirectory.list().length == 0) {
					fileOrDirectory.delete();
				}
			}
		} else {
			fileOrDirectory.delete();
		}
	}

	/**
	 * Verifies that every entry of a zip file resolves inside the given directory.
	 */
	private static void checkZipEntries(String zipPath, String destDir) throws IOException {
		// The base path gets a trailing separator so that a sibling whose name starts the same
		// way, such as ".../tmpX/a" next to ".../tmp/", fails the prefix test.
		String base = new File(destDir).getCanonicalPath() + File.separator;
		ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath));
		try {
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				// Canonical resolution collapses ".." segments, so an entry named "../x" resolves
				// outside base and aborts before anything is extracted.
				String target = new File(destDir, entry.getName()).getCanonicalPath();
				if (!target.startsWith(base)) {
					throw new IOException("Zip entry outside of target directory: " + entry.getName());
				}
			}
		} finally {
			zis.close();
		}
	}


	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	

	@Override
	public int onStartCommand(Intent intent,int flags, int startId) {
		// No restart after the process is killed. The download itself starts in onCreate, so a
		// start request to a service that is already running does not begin a second task.
		return Service.START_NOT_STICKY;
	}


	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();

		downloadTask = new ArticleDownloadTask();
		downloadTask.execute(AppUtils.path);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("instuctionCloseDownload  : onDestroyCalled");
		Intent intent = new Intent();
		// Receivers tell a single-treatise download from an all-treatises download by the
		// broadcast action.
		if (AppUtils.TelechargerAllTraites)
			intent.setAction(CUSTOM_ALL_TRAITES_INTENT);
		else
			intent.setAction(CUSTOM_INTENT);
		AppUtils.TelechargerTraite = false;
		AppUtils.TelechargerAllTraites = false;
		// Cancelling here stops the loop at its next isCancelled check, and onCancelled then
		// removes the partial zip.
		downloadTask.cancel(true);
		intent.putExtra("label", status);
		// A cancelled run sends no final broadcast.
		if (!status.equals("canceled"))
			sendBroadcast(intent);

		AppUtils.enableAutoUpdate(appContext);
	}

	public class ArticleDownloadTask extends AsyncTask<Object, Object, Object> {
		public int index = 0;
		public String traiteId;
		public ArrayList<Article> articles;
		/**
		 * Same array the service passes to execute, so articleIds[i] and articles.get(i) must
		 * refer to the same article.
		 */
		public String[] articleIds = AppUtils.path;
		public String title, inAppFlag;
		public InputStream inputStream;
		
		public ArticleDownloadTask() {
			try {
				// If there is no current treatise, the exception is swallowed and traiteId stays
				// null.
				traiteId = AppUtils.traiteCourant.id;
			} catch (Exception e) {
				e.printStackTrace();
			}
			articles = AppUtils.paths;
		}

		@Override
		public Object doInBackground(Object... params) {
			try {
				String[] ids = (String[]) params;
				int max = ids.length;
				Context ctx = getApplicationContext();
				TraiteDao bd = new TraiteDao(ctx);
				bd.open();
				// With no stored record for this treatise, inAppFlag becomes "1". In that case no
				// MesDownloads row is written further down, and myTraite is read only when the
				// flag is "0".
				Favorite myTraite = bd.findByTraite(traiteId);
				bd.close();
				if(myTraite == null)
					inAppFlag = "1";
				else
					inAppFlag = "0";
				// Each pass handles one article: build the authenticated request, download the
				// zip, check it, extract it to tmp, then move it into place. The method returns
				// "done" on success, "canceled" when the task was cancelled and null on any error.
				while (index < max) {
					if(isCancelled()){ return "canceled";}
					AppUtils.getConnectedState(context);
					AppUtils.getLastUserConnexion(context);
					ZipDownloader zipDownloader = new ZipDownloader(AppUtils.getWS_DOWNLOAD_ARTICLE());
					zipDownloader.addParameter(AppUtils.getMl(), AppUtils.getLastUserConnexion(context));
					zipDownloader.addParameter(AppUtils.getId(), AppUtils.getUdidDevice(context));
					zipDownloader.params.add(new BasicNameValuePair("articleid", articleIds[index]));
					zipDownloader.params.add(new BasicNameValuePair("inapp", inAppFlag)); /* 0 -> El traite ya lo tenia
																	 1 -> El traite aun no se ha descargado */
					zipDownloader.addParameter(AppUtils.getL(), LanguageManager.getInstance().getCurrentLanguage());
					zipDownloader.addParameter(AppUtils.getO(), "android");
					zipDownloader.addParameter(AppUtils.getV(),
							"3.4.6");
					String timestamp = AuthHelper.getEmcMobTimestamp();
					zipDownloader.headers.add(new BasicNameValuePair("x-emcmob-timestamp",
							timestamp));
					String check = AuthHelper.getEmcMobCheck(
							context, timestamp);
					zipDownloader.headers.add(new BasicNameValuePair("x-emcmob-check", check));
	
					if (!AppUtils.usermail.isEmpty())
						zipDownloader.headers.add(new BasicNameValuePair("x-emcmob-email", AppUtils.usermail));
	
					if(isCancelled()){ return "canceled";}
					try{						
						title = articles.get(index).titre;						
						// An empty last-connection value ends the whole run as "done", leaving the
						// remaining articles undownloaded.
						if (AppUtils.getLastUserConnexion(context).equals(""))
							return "done";

						zipDownloader.execute(HttpMethod.GET);

						// The request is sent through a separate client whose https scheme on port
						// 443 uses the default SSL socket factory with the browser-compatible
						// hostname verifier. That verifier is also installed process-wide as the
						// HttpsURLConnection default.
						AbstractHttpClient client = new DefaultHttpClient();
						X509HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
						SchemeRegistry registry = new SchemeRegistry();		
						SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();		
						socketFactory.setHostnameVerifier((X509HostnameVerifier)hostnameVerifier);	
						registry.register(new Scheme("https", socketFactory, 443));
						
						SingleClientConnManager mgr = new SingleClientConnManager(client.getParams(), registry);
						HttpParams httpParams = client.getParams();
						AbstractHttpClient httpClient = new DefaultHttpClient(mgr, httpParams);	
						HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);	
						
						HttpEntity httpEntity = httpClient.execute(zipDownloader.request).getEntity();
                        if (httpEntity != null) {
                        	long clen = httpEntity.getContentLength();
                            inputStream = httpEntity.getContent();
                            // The reported content length is compared with free external storage
                            // before anything is written. A failed check ends the run as "done",
                            // which onPostExecute reports as "noMemory".
                            memoryAvailable = AppUtils.hasFreeMemoryExternal(clen);
                         
                            if(memoryAvailable){
                                // No separator follows "data", so article id 123 is saved as
                                // <pathData>/data123.zip. onCancelled and the cleanup below
                                // rebuild the same name.
                                String zipPath = AppUtils.pathData() + "/data"
                                        + articleIds[index] + ".zip";
                                FileOutputStream fos = new FileOutputStream(zipPath);
                                byte[] buffer = new byte[0x1000];
                                int n;
                                long total = 0;
                               
                                while ((n = inputStream.read(buffer)) != -1) {
                                    if(isCancelled()){ return "canceled";}
                                    total += n;
                                    // Percentages are computed against the announced length. For
                                    // example, 8192 of 20480 bytes gives 40.
                                    publishProgress(new Integer[]{(int)(total*100/clen)});
                                    fos.write(buffer, 0, n);
                                }                           
    	                        fos.flush();
    	                        fos.close();
    	                        inputStream.close();                     			                        
                            }else{
                                memoryAvailable = false;
                                return "done";
                            }                            
						
							if(isCancelled()){ return "canceled";}
							
							String zipPath = AppUtils.pathData() + "/data"
		                            + articleIds[index] + ".zip";
							// The zip is scanned for entries that escape tmp before ZipArchive
							// writes any file.
							checkZipEntries(zipPath, AppUtils.pathData() + "/tmp/");
							ZipArchive za = new ZipArchive(new FileInputStream(zipPath), 
									AppUtils.pathData()	+ "/tmp/");
		                    za.extractWithFolders(articleIds[index]);
						
							// Comprobar que exista el html dentro de la carpeta
							File tmp = new File(AppUtils.pathData() + "/tmp/" + articleIds[index] +"/article.html.Crypt.sec");
							// The article is accepted only if its encrypted html is present. The
							// old installed folder is deleted first, so the rename into
							// EMCArticleGratuit_<language>/<id> replaces it.
							if(tmp.exists()){
								DownloadServiceTraite.this.deleteRecursive(new File(AppUtils.pathData() + "/EMCArticleGratuit_"+ LanguageManager.getInstance().getCurrentLanguage() +"/"+ articleIds[index]));
								tmp = new File(AppUtils.pathData() + "/tmp/"+ articleIds[index]);
								tmp.renameTo(new File(AppUtils.pathData() + "/EMCArticleGratuit_"+ LanguageManager.getInstance().getCurrentLanguage() +"/"+ articleIds[index]));
								DownloadDao downloadDao = new DownloadDao(ctx);
		                        downloadDao.open();                     
		                        // A download row is added only for a treatise already on record
		                        // and only once per article. allTimeAccess copies the treatise's
		                        // enabled flag as 1 or 0.
		                        if (downloadDao.findByArticle(articleIds[index]) == null && inAppFlag.equals("0")){
		    	        		 	String now_string = "" + new Date().getTime();
		    	        			String hash = DownloadDao.generateHashKey(articleIds[index], "" + new Date().getTime());	    	        			

		    	        			boolean expires = myTraite.enabled;
		    	        			String last_user_connexion = AppUtils.getLastUserConnexion(getApplicationContext());
							     	ContentValues values = new ContentValues();
		    	        			values.put("article", articleIds[index]);
		    	        			values.put("created", now_string);
		    	                	values.put("hashKey", hash);				    	
		    	        			if(expires){
		    	        				values.put("allTimeAccess", 1);
		    	        			}else{
		    	        				values.put("allTimeAccess", 0);
		    	        			}
							     	values.put("isPromo", 0);								 
		    	                	values.put("email",last_user_connexion);
									downloadDao.db.insert("MesDownloads", null, values);
									AppUtils.telechargementIsChanged = true;
				            		AppUtils.telechargementIsChanged=true;
		                        }
		                        downloadDao.close();
		                        try {
									// Delete temp folder
									DownloadServiceTraite.this.deleteRecursive(new File(AppUtils.pathData()+"/tmp/" + articleIds[index]));
								} catch (IOException e) {
									e.printStackTrace();
									return null;
								}			                
							}else{
								// If not exists html article.html.Crypt.sec then folders are deleted.
								DownloadServiceTraite.this.deleteRecursive(new File(AppUtils.pathData()+"/tmp/" + articleIds[index]));
							}
		                
		                	File zip = new File(AppUtils.pathData() + "/data"
		                            + articleIds[index] + ".zip");                             
	                        // A failed delete is tried once more, and the result of that second
	                        // attempt is ignored.
	                        if(!zip.delete()){
	                            zip.delete();
	                        }
                        }
							
					} catch (Exception e) {						
						e.printStackTrace();
					    // On any failure the installed folder is kept if it already holds
					    // article.html.Crypt.sec, so a working earlier copy survives. A partial
					    // copy without that file is removed, and the run ends as null, which means
					    // "error".
					    File tmp = new File(AppUtils.pathData() + "/EMCArticleGratuit_"+ LanguageManager.getInstance().getCurrentLanguage() +"/"+ articleIds[index] +"/article.html.Crypt.sec");                             
						if(!tmp.exists()) {
							try {	
								DownloadServiceTraite.this.deleteRecursive(new File(AppUtils.pathData() + "/EMCArticleGratuit_"+ LanguageManager.getInstance().getCurrentLanguage() +"/"+ articleIds[index]));
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}
						return null;
					}
					
					// This also catches a response with no entity: nothing is installed, so a
					// folder without the encrypted html is removed and the loop moves on.
					File article = new File(AppUtils.pathData() + "/EMCArticleGratuit_"+ LanguageManager.getInstance().getCurrentLanguage() +"/"+ articleIds[index] +"/article.html.Crypt.sec");
					if(!article.exists()) {
						try {
							DownloadServiceTraite.this.deleteRecursive(new File(AppUtils.pathData() + "/EMCArticleGratuit_"+ LanguageManager.getInstance().getCurrentLanguage() +"/"+ articleIds[index]));
						} catch (IOException e) {
							e.printStackTrace();
							return null;
						}
					}
					
					// traiteNumber must advance before the next progress update, because
					// onProgressUpdate treats a higher number as a new article and always
					// publishes it.
					traiteNumber++;
					index++;
					if(isCancelled()){ return "canceled";}
				}
				return "done";
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		
		 @Override
		  public void onCancelled() {
		    try {
	            File zip = new File(AppUtils.pathData() + "/data"
	                    + articleIds[index] + ".zip");                
	           
	            // Deletion is retried until the file is gone, using the index of the article that
	            // was downloading when the task was cancelled.
	            while(zip.exists() && !zip.delete()){
	                zip.delete();
	            } 
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
		  }

		@Override
		public void onPostExecute(Object result) {
			String resultString = (String)result;
			if (resultString != null) {
				if(resultString.equals("canceled"))
					status = (String)resultString;
				else
					status = (memoryAvailable) ? "finish" : "noMemory";	
			} else
				status = "error";
			// Stopping the service triggers onDestroy, which sends the status stored above.
			stopSelf();
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// Auto-update stays off for the whole run and is turned back on in onDestroy.
			AppUtils.disableAutoUpdate(appContext);
			if(!AppUtils.TelechargerAllTraites)
				AppUtils.TelechargerTraite = true;	
			// The count starts from AppUtils.traiteNumberCourant, and "number" is sent one-based.
			// With a starting count of 4, the first broadcast carries "5" with the first article's
			// title and progress 0.
			traiteNumber = AppUtils.traiteNumberCourant;
			
			if(memoryAvailable){
				int pos = traiteNumber+1;
				Intent intent = new Intent();
				if (AppUtils.TelechargerAllTraites)
					intent.setAction(CUSTOM_ALL_TRAITES_INTENT);
				else
					intent.setAction(CUSTOM_INTENT);
				intent.putExtra("progress", "" + 0);
				intent.putExtra("label", "" + articles.get(index).titre);
				intent.putExtra("number", "" + pos);
				
				sendBroadcast(intent);				
			}
		}

		@Override
		public void onProgressUpdate(Object... values) {
			Integer[] newValues = (Integer[]) values;
			if(memoryAvailable){
				int numero = traiteNumber + 1;
				int porcentaje = newValues[0];
				// Publish on a new article or when progress jumped more than 36 points
				boolean publish = ((numero > broadcastNumber) || (porcentaje > lastProgress + 36));
	
				if(publish){				
					broadcastNumber = numero;
					lastProgress = newValues[0];
					Intent intent = new Intent();
					if (AppUtils.TelechargerAllTraites){
						intent.setAction(CUSTOM_ALL_TRAITES_INTENT);
					}else{
						intent.setAction(CUSTOM_INTENT);
					}						
					intent.putExtra("progress", "" + newValues[0]);
					intent.putExtra("label", "" + title);
					intent.putExtra("number", "" + numero);					
					sendBroadcast(intent);
				}
			}
		}	
	}
}
