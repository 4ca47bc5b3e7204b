/*
 * Converts a Retrofit response body to UTF-8 bytes and hands them to a new ProductSyncTask of the
 * owning fragment, which it executes. Failures do nothing.
 */
package app.language;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UploadCallback implements Callback<String> {
	public final LanguageFragment owner;

	public UploadCallback( LanguageFragment languageFragment ) {
		this.owner = languageFragment;
	}

	@Override
	public void onResponse( Call<String> call, Response<String> response ) {
		try {
			// A null body throws here, and the exception is only printed.
			owner.new ProductSyncTask( response.body().getBytes( "UTF-8" ) ).execute();
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure( Call<String> call, Throwable t ) {
	}
}
