/*
 * Runs the save on an AsyncTask so the body is read off the main thread, and records in
 * parent.hasFreeSpace whether the storage check passed. onPostExecute then branches on the write
 * result and that flag. Success starts the parent's UpdateTask, low space sends message 94 and
 * shows the no-memory alert, and a failed write goes to onFailure, which sends message 57 and
 * re-enables auto update.
 */
package app.update;

import android.os.AsyncTask;
import android.os.Message;

import app.language.AppUtils;
import app.support.AppSingleton;

import common.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Writes a successful body to data.zip, then starts the unzip. Unsuccessful responses and failures
 * report the update as failed.
 */
public class DownloadCallback implements Callback<ResponseBody> {

	public final UpdateChecker parent;

	public DownloadCallback(UpdateChecker parent) {
		this.parent = parent;
	}

	@Override
	public void onResponse(final Call<ResponseBody> call, final Response<ResponseBody> response) {
	    if (response.isSuccessful()) {

				new AsyncTask<Void, Void, InputStream>() {
					private boolean writeFailed;

					// Requires 10 times the body length free on external storage and 15 times on
					// internal storage; a 20 MB body needs 200 MB and 300 MB.
					@Override
					public InputStream doInBackground(Void... params) {
						// vérifier  espace
						if (AppUtils.hasFreeMemoryExternal(response.body().contentLength() * 10) &&
								AppUtils.hasFreeMemoryInternal(response.body().contentLength() * 15)) {
							// envoyer message indiquant la recuperation des données
							parent.handler.sendMessage(Message.obtain(parent.handler, 92));
							AppSingleton.getInstance();
							ResponseBody body = response.body();
							String path = StringUtils.buildPath(new StringBuilder(), "/data.zip");
							// écriture du zip sur le disque
							try {
								File file = new File(path);
								InputStream inputStream = null;
								OutputStream outputStream = null;
								try {
									byte[] buffer = new byte[4096];
									body.contentLength();
									inputStream = body.byteStream();
									outputStream = new FileOutputStream(file);
									while (true) {
										// Copies in 4096-byte chunks until read returns -1 at the
										// end of the stream.
										int read = inputStream.read(buffer);
										if (read == -1) {
											break;
										}
										outputStream.write(buffer, 0, read);
									}
									outputStream.flush();
								} catch (IOException e) {
									throw e;
								} finally {
									// The finally block closes both streams even when a write
									// throws, and the rethrown exception reaches the outer catch.
									if (inputStream != null) {
										inputStream.close();
									}
									if (outputStream != null) {
										outputStream.close();
									}
								}
							} catch (Exception e) {
								// The flag is needed because onPostExecute cannot tell a failed
								// write from its other outcomes by the null result alone.
								writeFailed = true;
								return null;
							}
							parent.hasFreeSpace = true;
						} else {
							parent.hasFreeSpace = false;
						}
						// onPostExecute only tests this stream for null; the low-space branch
						// returns it too, so hasFreeSpace decides what happens next.
						return response.body().byteStream();
					}

					@Override
					public void onPostExecute(InputStream result) {
						super.onPostExecute(result);
						// A failed write is reported through onFailure with a null throwable.
						if (writeFailed) {
							onFailure(call, null);
							return;
						}
						if (result != null && parent.hasFreeSpace) {
							if (parent.hasFreeSpace) {
								parent.new UpdateTask().execute();
							} else {
								parent.handler.sendMessage(Message.obtain(parent.handler, 94));
								AppUtils.showAlertNoMemory(parent.activity);
								AppUtils.enableAutoUpdate(parent.activity);
							}
						} else if (!parent.hasFreeSpace) {
							// The storage check failed: the alert is shown and auto update is
							// re-enabled without starting UpdateTask.
							parent.handler.sendMessage(Message.obtain(parent.handler, 94));
							AppUtils.showAlertNoMemory(parent.activity);
							AppUtils.enableAutoUpdate(parent.activity);
						} else if (result == null) {
							parent.dialog.setTitle(null);
							parent.dialog.setMessage(parent.activity.getString(2131755281));
							parent.dialog.setButton(parent.activity.getString(R.string.OK), new NoMemoryDialogListener(parent));
							parent.dialog.show();
						} else {
							parent.handler.sendMessage(Message.obtain(parent.handler, 94));
							AppUtils.enableAutoUpdate(parent.activity);
						}
					}
				}.execute();
	    } else {
			// Non-successful HTTP responses take the same path as network failures.
			onFailure(call, null);
	    }
	}

	@Override
	public void onFailure(Call<ResponseBody> call, Throwable throwable) {
		parent.handler.sendMessage(Message.obtain(parent.handler, 57));
		AppUtils.enableAutoUpdate(parent.activity);
	}
}
