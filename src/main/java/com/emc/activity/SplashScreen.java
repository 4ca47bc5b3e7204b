/*
 * Runs the launch screen. onCreate applies the saved language and locks the orientation by screen
 * size. It then sets the static flags from the language database, index and article folder found
 * on disk, and checks free space and permissions before starting InitTask. InitTask works off the
 * main thread: it either prunes stale favorites or wipes and migrates stored data and resets
 * preferences, then sleeps. On success it opens the tablet or phone home screen, or the language
 * screen, and finishes; on failure handler shows an error dialog and ends the process.
 */
package com.emc.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.language.AppUtils;
import app.language.SplashEmptyRunnable;
import app.database.DomaineDao;
import app.database.TraiteDao2;
import app.database.TraiteDao;
import app.support.LanguageManager;
import app.support.PermissionHelper;
import app.support.PreferenceStore;
import app.support.AuthHelper;
import app.util.ScreenUtils;
import app.model.Favorite;
import app.push.PushManager;

import com.emc.model.Traite;
import com.emc.smartphone.MainSmartphone;
import com.melvirex.activity.PushFragmentActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SplashScreen extends PushFragmentActivity {

	/**
	 * The only message code handler acts on; every failure path sends it by calling handleMessage
	 * directly.
	 */
	public static final int STOPSPLASH = 0;

	/**
	 * Milliseconds doInBackground sleeps after its work, so a run that succeeds keeps the splash
	 * up for at least 2000 ms.
	 */
	public static final long SPLASHTIME = 2000;



	/**
	 * Static, so values survive across activity instances in one process. onCreate clears firstRun
	 * only when a database name matches, and existBdd is true only for the exact expected name;
	 * InitTask reads both to choose its branch.
	 */
	public static boolean firstRun = true, existIndex = false, existBdd = false;
	/**
	 * Set true in onCreate when the free-article folder exists; InitTask resets it and existIndex
	 * to false after deleting that data.
	 */
	public static boolean exist_article = false;
	public InitTask initTask;
	/**
	 * Shows a warning whose OK finishes the activity, re-enables the keyguard and kills the app
	 * process; if showing the dialog throws, it only finishes.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == STOPSPLASH) {

				AlertDialog.Builder alert = new AlertDialog.Builder(SplashScreen.this);
				alert.setTitle(R.string.Avertissement);
				alert.setMessage(R.string.CommentaireErreur);
				alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						SplashScreen.this.finish();
						KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
						KeyguardManager.KeyguardLock kl = km.newKeyguardLock("keyguard");
						kl.reenableKeyguard();

						// Ends the whole process, not just this activity, once the error is
						// acknowledged.
						int pid = android.os.Process.myPid();
						android.os.Process.killProcess(pid);

					}
				});
				try {
					alert.show();
				} catch (Exception e) {
					e.printStackTrace();
					SplashScreen.this.finish();
				}

			}
			// Stores the calling thread's looper and enters its message loop; quit below runs only
			// after that loop returns.
			handlerLooper = Looper.myLooper();
			Looper.loop();
			handlerLooper.quit();

		}

	};
	public Looper handlerLooper;

	/**
	 * Executed at most once per instance: onCreate starts it only while its status is PENDING,
	 * since an AsyncTask cannot run twice.
	 */
	public class InitTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		public void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		public Boolean doInBackground(Void... params) {
			// Stays false when any exception reaches the outer catch; the favorite-pruning path
			// returns false on its own failure.
			boolean result = false;
			

			try {

				// existBdd means the exact database for the current language exists, so only stale
				// favorites are cleaned and no data is removed.
				if (existBdd) {

					TraiteDao traiteDAO = null;
					ArrayList<Favorite> favoris = null;
					ArrayList<Traite> listeTraite = null;

					try {
						traiteDAO = new TraiteDao(getApplicationContext());
						traiteDAO.open();
						// Gets favorites active at the current time and collects their ids in the
						// same order for the lookup below.
						favoris = (ArrayList<Favorite>) traiteDAO.findActive(new Date());

						ArrayList<String> listIDTraite = new ArrayList<String>();
						for (Favorite favor : favoris) {

							listIDTraite.add(favor.id);

						}
						TraiteDao2 traiteDAO2 = new TraiteDao2(getApplicationContext());
						traiteDAO2.open();

						listeTraite = (ArrayList<Traite>) traiteDAO2.findByIds(listIDTraite);
						traiteDAO2.close();
						int nbTraite = listeTraite.size();
						for (int b = 0; b < nbTraite; b++) {

							Traite trait = listeTraite.get(b);
							// Relies on findByIds returning one entry per requested id, in order,
							// with null where none is found. Example: ids [a, b] giving [Traite a,
							// null] deletes the favorite for b; indexes beyond the returned list
							// are not checked.
							if (trait == null && listIDTraite.get(b).equals(favoris.get(b).id)) {

								traiteDAO.deleteByTraite(favoris.get(b).id);
							}

						}

						traiteDAO.close();

					} catch (Exception e) {
						e.printStackTrace();
						// A false result makes onPostExecute show the error dialog instead of
						// moving on.
						return false;
					}

				} else {

					// First run with no matching database: clears the OBB state, deletes internal
					// databases and indexes and the external article, video and archive folders,
					// then the user database under pathData.
					if (firstRun) {
						AppUtils.setMountedOBB(AppData.getContext(), false);
						AppUtils.setVCMountedObb(AppData.getContext(), 0);
						boolean firstRunL = firstRun;
						String dbPath = getApplicationInfo().dataDir + "/databases";
						File f = new File(dbPath);
						String indexPath = getApplicationInfo().dataDir + "/indexProdEMC";
						File f2 = new File(indexPath);

						String articlePath = Environment.getExternalStorageDirectory() + "/EMCArticleGratuit_"
								+ LanguageManager.getInstance().currentLanguage;
						File f3 = new File(articlePath);
						String videoPath = Environment.getExternalStorageDirectory() + "/VideoProdEMC";
						File f4 = new File(videoPath);
						String indexEMCPath = getApplicationInfo().dataDir + "/indexEMC";
						File f5 = new File(indexEMCPath);
						String articleProdPath = Environment.getExternalStorageDirectory() + "/EMCArticleProd";
						File f6 = new File(articleProdPath);
						String videoProdPath = Environment.getExternalStorageDirectory() + "/VideoEMCProd";
						File f7 = new File(videoProdPath);
						String ArticleTraitePath = Environment.getExternalStorageDirectory() + "/ArchivedTraiteArticle";
						File f8 = new File(ArticleTraitePath);
						// All deletions share one try, so an IOException from one skips every
						// later folder in this block.
						try {
							if (f.exists()) {
								delete(f);
							}
							
							if (f2.exists()) {
								delete(f2);
							}
							
							if (f3.exists()) {
								delete(f3);
							}
							
							if (f4.exists()) {
								delete(f4);
							}
							
							if (f5.exists()) {
								delete(f5);
							}
							if (f6.exists()) {
								delete(f6);
							}
							
							if (f7.exists()) {
								delete(f7);
							}
							
							if (f8.exists()) {
								delete(f8);
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
						exist_article = false;
						existIndex = false;
						AppUtils.updatePreferenceValueHelp(getApplicationContext());
						// Runs only while external storage is mounted. The do-while(false) body
						// runs once, retrying a failed delete a single time.
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							String dossierMonProd = AppUtils.pathData() + "/MONPRODEMC" + AppUtils.getBDDNameSD() + ".db";

							File monProd = new File(dossierMonProd);
							String oldPath = monProd.getPath();
							if (monProd.exists()) {
								boolean suppressionOk = false;
								do {
									suppressionOk = monProd.delete();
									if (suppressionOk) {

										break;
									}
									monProd.delete();
								} while (false);

							}

						}
					} else {
						// Not first run, but only a differently named database for the language
						// exists: moves external folders under pathData, moves the user database
						// to the internal data dir, then deletes old databases, index and article
						// data and resets preferences.
						String articlePath = Environment.getExternalStorageDirectory() + "/EMCArticleGratuit_"
								+ LanguageManager.getInstance().currentLanguage;
						File f3 = new File(articlePath);
						String videoPath = Environment.getExternalStorageDirectory() + "/VideoProdEMC";
						File f4 = new File(videoPath);
						String ArticleTraitePath = Environment.getExternalStorageDirectory() + "/ArchivedTraiteArticle";
						File f5 = new File(ArticleTraitePath);

						String dossierMonProd = Environment.getExternalStorageDirectory() + "/MONPRODEMC" + AppUtils.getBDDNameSD() + ".db";
						File monProd = new File(dossierMonProd);

						if (f3.exists()) {
							String dossierEMC = AppUtils.pathData() + "/EMCArticleGratuit_"
									+ LanguageManager.getInstance().getCurrentLanguage();
							File EMC = new File(dossierEMC);

							boolean success = false;
							do {
								// renameTo is tried once; if it fails the folder stays at its
								// external path and nothing reports it.
								success = f3.renameTo(EMC);
								if (success) {
									break;

								}

							} while (false);

						}

						if (f4.exists()) {
							String dossierVideoEMC = AppUtils.pathData() + "/VideoProdEMC";
							File videoEMC = new File(dossierVideoEMC);

							boolean success = false;
							do {
								success = f4.renameTo(videoEMC);
								if (success) {
									break;
								}
							} while (false);

						}

						if (f5.exists()) {
							String dossierArticleArchived = AppUtils.pathData() + "/ArchivedTraiteArticle";
							File videoEMC = new File(dossierArticleArchived);

							boolean success = false;
							do {
								success = f5.renameTo(videoEMC);
								if (success) {
									break;
								}
							} while (false);

						}

						String dossierMonProdThinkContent = AppUtils.pathData() + "/MONPRODEMC" + AppUtils.getBDDNameSD() + ".db";
						File monProdThinkContent = new File(dossierMonProdThinkContent);

						String oldMonProdThinkContent = getApplicationInfo().dataDir + "/MONPRODEMC" + AppUtils.getBDDNameSD() + ".db";
						File oldmonProdThinkContent = new File(oldMonProdThinkContent);
						String oldPatht = monProdThinkContent.getPath();

						String newPathht = oldmonProdThinkContent.getPath();

						if (monProdThinkContent.exists()) {

							try {
								// The source copy under pathData is deleted only when copyFile
								// reports success, so a failed copy keeps the original.
								if (copyFile(SplashScreen.this, monProdThinkContent, oldmonProdThinkContent)) {
									monProdThinkContent.delete();
								}
							} catch (Exception e1) {
								e1.printStackTrace();
							}

						}

						String dbPath = getApplicationInfo().dataDir + "/databases";
						File f = new File(dbPath);
						// This index path carries the language suffix, unlike the one deleted on
						// first run.
						String indexPath = getApplicationInfo().dataDir + "/indexProdEMC_"
								+ LanguageManager.getInstance().getCurrentLanguage();
						File f2 = new File(indexPath);
						String articlePath2 = AppUtils.pathData() + "/EMCArticleGratuit_" + LanguageManager.getInstance().getCurrentLanguage()
								+ "/" + AppUtils.getIDArticleGratuit();
						File articleDir = new File(articlePath2);

						try {
							if (f.exists()) {
								delete(f);
							}
							if (f2.exists()) {
								delete(f2);
							}
							if (articleDir.exists()) {
								delete(articleDir);
							}

						} catch (IOException e) {

							e.printStackTrace();
						}
						existIndex = false;
						exist_article = false;
						TraiteDao2 traiteDAO2 = new TraiteDao2(
								getApplicationContext());
						traiteDAO2.open();
						List<Traite> listTraite = traiteDAO2.findAll();
						traiteDAO2.close();
						// Clears the archived preference of each Traite that findAll returns.
						for (Traite traite : listTraite) {
							AppUtils.deletePreferenceValueArchived(getApplicationContext(), traite.getId());

						}
						AppUtils.updatePreferenceValueDeconnexion(getApplicationContext());
						AppUtils.setNePlusRappeler(getApplicationContext(), false);
						// Resets the launch counter, first-launch date and don't-show flag in the
						// apprater preferences; commit writes them synchronously.
						SharedPreferences prefs = getApplicationContext().getSharedPreferences("apprater", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putLong("launch_count", 0);
						editor.putLong("date_firstlaunch", 0);
						editor.putBoolean("dontshowagain", false);
						editor.commit();

					}

				}

				// Runs on both branches; the font size is cached in the static AppUtils.fontSize.
				AppUtils.getConnectedState(getApplicationContext());
				AppUtils.fontSize = AppUtils.getFontSize(getApplicationContext());
				// Sleeps on the background thread; an InterruptedException lands in the catch
				// below and gives false.
				Thread.sleep(SPLASHTIME);
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
			return result;

		}

		@Override
		public void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			Intent myIntent = null;
			try {
				if (result) {
					// Reads the Traite and Domaine tables and the database file size; an exception
					// from any read goes to the catch and shows the error dialog.
					TraiteDao2 traiteDAO = new TraiteDao2(getApplicationContext());
					traiteDAO.open();
					List<Traite> listTraite;
					listTraite = traiteDAO.findAll();
					int nbarticle2 = listTraite.size();
					traiteDAO.close();
					DomaineDao domaineDAO = new DomaineDao(getApplicationContext());
					domaineDAO.open();
					Cursor cursor = domaineDAO.database.query("Domaine", new String[] {
							"id_domaine", "idDomaineParent",
							"libelle_domaine", "ordre" }, null, null, null, null,
							"id_domaine");
					int nbDomaine = domaineDAO.readAll(cursor).size();
					domaineDAO.close();

					String path = getApplicationInfo().dataDir + "/databases/"
							+ "EMC_" + LanguageManager.getInstance().currentLanguage + "3.4.6" + ".db";
					File f = new File(path);
					float length = f.length();

					// Sends the user mail only when connected, otherwise null.
					if (AppUtils.getConnectedState(getApplicationContext())) {

						AppUtils.sendParamsToMobPlus(getApplicationContext(), AppUtils.usermail);

					} else {
						AppUtils.sendParamsToMobPlus(getApplicationContext(), null);
					}

					// Extra-large screens count as tablet. The home screen opens only when the
					// language_choose preference is true and the OBB is mounted; otherwise
					// LangugeActivity opens. isTablet is later read by onResume.
					if (ScreenUtils.isXLargeScreen(SplashScreen.this)) {
						AppUtils.isTablet = true;
						if (PreferenceStore.getInstance().getBoolean(PushFragmentActivity.activity, "language_choose") && AppUtils.isOBBMounted(SplashScreen.this))
							myIntent = new Intent(SplashScreen.this, EMCTabletActivity.class);
						else
							myIntent = new Intent(getApplicationContext(), LangugeActivity.class);
					} else {
						AppUtils.isTablet = false;
						if (PreferenceStore.getInstance().getBoolean(PushFragmentActivity.activity, "language_choose") && AppUtils.isOBBMounted(SplashScreen.this))
							myIntent = new Intent(SplashScreen.this, MainSmartphone.class);
						else
							myIntent = new Intent(getApplication(), LangugeActivity.class);
					}
					// A local Handler that shadows the field; it posts SplashEmptyRunnable after
					// 5000 ms.
					Handler handler = new Handler();
					handler.postDelayed(new SplashEmptyRunnable(this), 5000);
					myIntent.putExtra("fromsplash", "true");
					SplashScreen.this.startActivity(myIntent);


					SplashScreen.this.finish();
				} else {
					// false from doInBackground goes straight to the error dialog on the main
					// thread.
					handler.handleMessage(Message.obtain(handler, STOPSPLASH));
				}

			} catch (Exception e) {
				e.printStackTrace();
				handler.handleMessage(Message.obtain(handler, STOPSPLASH));
			}

		}

	}

	// Copies the file to the new location unless both paths are the same
	public static boolean copyFile(SplashScreen splashScreen, File oldLocation, File newLocation) throws Exception {

		// Returns true when the paths are equal without copying anything. Any exception is caught
		// and gives false. Copies in 1024-byte chunks until read returns -1.
		boolean copyOK = false;
		try {
			if (!oldLocation.getAbsolutePath().equals(newLocation.getAbsolutePath())) {
				copyOK = false;
				InputStream in = new FileInputStream(oldLocation);
				OutputStream out = new FileOutputStream(newLocation);
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				in.close();
				out.close();

			}
			copyOK = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return copyOK;
	}

	/**
	 * Deletes depth-first: children first, then the directory once list() shows it empty. Example:
	 * A holding file x and empty folder B removes x, then B, then A. If a child survives, its
	 * parent is left in place.
	 */
	public static void delete(File file) throws IOException {

		if (file.isDirectory()) {

			// directory is empty, then delete it
			if (file.list().length == 0) {
				String absolutePath = file.getAbsolutePath();
				boolean suppressionOk = false;
				do {
					suppressionOk = file.delete();
					if (suppressionOk) {
						break;
					}
					file.delete();
				} while (false);

			} else {
				// list all the directory contents
				String files[] = file.list();

				// Each entry is resolved against this directory and deleted recursively, whether
				// file or folder.
				for (String temp : files) {
					// construct the file structure
					File fileDelete = new File(file, temp);

					// recursive delete
					delete(fileDelete);
				}

				// check the directory again, if empty then delete it
				if (file.list().length == 0) {
					boolean suppressionOk = false;
					do {
						suppressionOk = file.delete();
						if (suppressionOk) {
							break;
						}
						file.delete();
					} while (false);

				}
			}

		} else {
			// if file, then delete it
			boolean suppressionOk = false;
			do {
				suppressionOk = file.delete();
				if (suppressionOk) {

					break;
				}
				file.delete();
			} while (false);

		}
	}

	/**
	 * API 33 and up asks for the three media read permissions; API 23 to 32 (above LOLLIPOP_MR1)
	 * asks for legacy storage read and write; older versions ask for nothing. Every request uses
	 * code 0, so results come back to onRequestPermissionsResult.
	 */
	public void requestStoragePermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			PermissionHelper.requestPermissions(SplashScreen.this,
					new String[]{Manifest.permission.READ_MEDIA_IMAGES,
							Manifest.permission.READ_MEDIA_AUDIO,
							Manifest.permission.READ_MEDIA_VIDEO},
					0);
		} else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
			PermissionHelper.requestPermissions(SplashScreen.this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
					0);
		}
	}

	/**
	 * On API 33 and up only the images permission is checked, standing in for all three media
	 * permissions requested; below that only write storage is checked.
	 */
	public boolean checkStoragePermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			return PermissionHelper.checkPermissions(SplashScreen.this, Manifest.permission.READ_MEDIA_IMAGES);
		} else {
			return PermissionHelper.checkPermissions(SplashScreen.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
	}

	/**
	 * Runs the same check as checkStoragePermission; callers test both in turn.
	 */
	public boolean hasStoragePermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			return PermissionHelper.checkPermissions(this, Manifest.permission.READ_MEDIA_IMAGES);
		} else {
			return PermissionHelper.checkPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 5000 is the request code passed to showRequestPermissionDialog. Finishing and restarting
		// with the same intent reruns every onCreate check once the user returns.
		if (requestCode == 5000) {
			Intent intent = getIntent();
			finish();
			startActivity(intent);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			super.onConfigurationChanged(newConfig);
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				setContentView(R.layout.acc_layout_splash_screen);
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				setContentView(R.layout.acc_layout_splash_screen);
			}
		} catch (Exception e) {
			handler.handleMessage(Message.obtain(handler, STOPSPLASH));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		AppData appData = (AppData) getApplication();

		// Stores the system language code when none is saved, so the call below always resolves a
		// stored code.
		if (PreferenceStore.getInstance().getString(getApplicationContext(), "language").isEmpty())
			PreferenceStore.getInstance().saveString(getApplicationContext(), "language", LanguageManager.getInstance().getSystemLanguageCode());

		LanguageManager.getInstance().setLanguage(getApplication(), LanguageManager.getInstance().languageFromCode(PreferenceStore.getInstance().getString(getApplicationContext(), "language")));

		// A launch that only brings an existing task forward finishes at once, so no second splash
		// or InitTask starts.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
			return;
		}

		// On verifie si la version tablette ou smartphone est lance par
		// l'utilisateur
		if (ScreenUtils.isXLargeScreen(SplashScreen.this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}

		setContentView(R.layout.acc_layout_splash_screen);

		// Takes the first database name that matches. The exact name sets existBdd; any other name
		// containing the language prefix clears it. In both cases firstRun is cleared. The exact
		// name is tested first for each entry, but a non-exact entry listed earlier still wins.
		for (int i = 0; i < getApplicationContext().databaseList().length; i++) {

			if (getApplicationContext().databaseList()[i].equals("EMC_"
					+ LanguageManager.getInstance().currentLanguage + "3.4.6" + ".db")) {
				existBdd = true;
				firstRun = false;
				break;
			} else if (getApplicationContext().databaseList()[i]
					.contains("EMC_" + LanguageManager.getInstance().currentLanguage)) {
				firstRun = false;
				existBdd = false;
				break;
			}

		}

		String indexP = getApplicationInfo().dataDir + "/indexProdEMC_"
				+ LanguageManager.getInstance().currentLanguage;

		File indexDb = new File(indexP);

		if (indexDb.exists()) {

			existIndex = true;

		}

		final String dirPath = AppUtils.pathData() + "/EMCArticleGratuit_"
				+ LanguageManager.getInstance().currentLanguage + "/"
				+ AppUtils.getIDArticleGratuit() + "";

		File dir = new File(dirPath);
		if (dir.exists()) {

			exist_article = true;

		}
		// Makes sure pathData and its tmp subfolder exist before any copy or rename targets them.
		final String path = AppUtils.pathData();
		final File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		final String path2 = AppUtils.pathData() + "/tmp";
		final File file2 = new File(path2);

		if (!file2.exists()) {
			file2.mkdirs();
		}

		// Low internal space blocks startup only when the exact database is missing, as that
		// branch may rebuild data.
		if (!AppUtils.hasFreeMemoryInternal(AppUtils.getSizeFileInternal()) && !existBdd) {
			final AlertDialog.Builder alert = new AlertDialog.Builder(SplashScreen.this);
			alert.setTitle(R.string.memoryExceeded);
			alert.setMessage(R.string.errorFolderMemory);
			alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();

				}
			});
			alert.show();

		} else if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
				&& AppUtils.hasFreeMemoryExternal(AppUtils.getSizeFileExternal())) {

			// Each missing permission triggers a request and stops here, and
			// onRequestPermissionsResult takes over. InitTask runs from onCreate only once every
			// check passes.
			if (initTask == null) {
				initTask = new InitTask();
			}
			if (!hasStoragePermission()) {
				requestStoragePermission();
			} else if (!checkStoragePermission()) {
				requestStoragePermission();
			} else if (!PermissionHelper.checkPermissions(SplashScreen.this, Manifest.permission.DISABLE_KEYGUARD)) {
				PermissionHelper.requestPermissions(SplashScreen.this,
						new String[]{Manifest.permission.DISABLE_KEYGUARD},
						0);
			} else if (initTask.getStatus() == AsyncTask.Status.PENDING) {
				initTask.execute();
			}

		} else {

			// Reached when external storage is not mounted or lacks the space getSizeFileExternal
			// requires.
			final AlertDialog.Builder alert = new AlertDialog.Builder(SplashScreen.this);
			alert.setTitle(R.string.existExternalStorage);
			alert.setMessage(R.string.errorDeviceMemory);
			alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					SplashScreen.this.finish();

				}
			});
			alert.show();

		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// Ignores requestCode and grantResults and checks again. A missing storage permission
		// opens a rationale dialog using code 5000. Cancelling it finishes the activity if a
		// permission is still missing; on API 33 and up both checks test the images permission.
		if (!hasStoragePermission()) {
			PermissionHelper.showRequestPermissionDialog(this, new String[]{getString(R.string.storage_permission_rationale)}, 5000, new PermissionHelper.PermissionCallback() {
				@Override
				public void onCancel() {
					boolean permissionCodedeny;
					boolean permissionCodedeny1;
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
						permissionCodedeny = !PermissionHelper.checkPermissions(SplashScreen.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
						permissionCodedeny1 = !PermissionHelper.checkPermissions(SplashScreen.this, Manifest.permission.READ_EXTERNAL_STORAGE);
					} else {
						permissionCodedeny = !PermissionHelper.checkPermissions(SplashScreen.this, Manifest.permission.READ_MEDIA_IMAGES);
						permissionCodedeny1 = !PermissionHelper.checkPermissions(SplashScreen.this, Manifest.permission.READ_MEDIA_IMAGES);
					}
					if (permissionCodedeny || permissionCodedeny1) {
						SplashScreen.this.finish();
					}
				}
			});
		} else if (!checkStoragePermission()) {
			PermissionHelper.showRequestPermissionDialog(this, new String[]{getString(R.string.storage_permission_rationale)}, 5000, new PermissionHelper.PermissionCallback() {
				@Override
				public void onCancel() {
					boolean permissionCodedeny;
					boolean permissionCodedeny1;
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
						permissionCodedeny = !PermissionHelper.checkPermissions(SplashScreen.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
						permissionCodedeny1 = !PermissionHelper.checkPermissions(SplashScreen.this, Manifest.permission.READ_EXTERNAL_STORAGE);
					} else {
						permissionCodedeny = !PermissionHelper.checkPermissions(SplashScreen.this, Manifest.permission.READ_MEDIA_IMAGES);
						permissionCodedeny1 = !PermissionHelper.checkPermissions(SplashScreen.this, Manifest.permission.READ_MEDIA_IMAGES);
					}
					if (permissionCodedeny || permissionCodedeny1) {
						SplashScreen.this.finish();
					}
				}
			});
		} else if (!PermissionHelper.checkPermissions(SplashScreen.this, Manifest.permission.DISABLE_KEYGUARD)) {
			// Uses code 0 again, so the answer returns to this method for another pass.
			PermissionHelper.requestPermissions(SplashScreen.this,
					new String[]{Manifest.permission.DISABLE_KEYGUARD},
					0);
		} else {

			AuthHelper.getInstance();
			// With everything granted, restarts the launcher task and exits the VM with status 0;
			// the new process's onCreate then passes every check and starts InitTask.
			startActivity(Intent.makeRestartActivityTask(getPackageManager().getLaunchIntentForPackage(getPackageName()).getComponent()));
			Runtime.getRuntime().exit(0);

		}


		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

	}

	@Override
	public void onResume() {
		super.onResume();
		// isTablet is set in onPostExecute, so before that it holds its previous or default value.
		if (AppUtils.isTablet) {
			PushManager.activityWhenShowPush = EMCTabletActivity.class;
		} else {
			PushManager.activityWhenShowPush = MainSmartphone.class;
		}

	}

}
