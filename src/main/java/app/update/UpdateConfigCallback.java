/*
 * Retrofit callback for the update-configuration request. It parses the body with the owner's
 * parseUpdateResponse; when that reports an update, it prepares the owner's confirmation dialog,
 * whose buttons lead to ResetUpdateListener or ErrorUpdateListener. Each failure path posts one or
 * two handler codes and re-enables automatic updates.
 */
package app.update;

import android.os.Message;

import app.language.AppUtils;

import com.emc.smartphone.R;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateConfigCallback implements Callback<String> {
    public final UpdateChecker owner;
    public final int attempt;

    public UpdateConfigCallback(UpdateChecker owner, int attempt) {
        this.owner = owner;
        this.attempt = attempt;
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        String body = response.body();
        // Retrofit returns a null body for an unsuccessful HTTP status, which is reported as 94
        // followed by 96.
        if (body == null) {
            owner.handler.sendMessage(Message.obtain(owner.handler, 94));
            owner.handler.sendMessage(Message.obtain(owner.handler, 96));
            AppUtils.enableAutoUpdate(owner.activity);
        } else {
            try {
                // The string is turned back into UTF-8 bytes so the parser can read it as a
                // stream; a false result posts 94 followed by 95.
                if (!owner.parseUpdateResponse(new ByteArrayInputStream(body.getBytes("UTF-8")))) {
                    owner.handler.sendMessage(Message.obtain(owner.handler, 94));
                    owner.handler.sendMessage(Message.obtain(owner.handler, 95));
                    AppUtils.enableAutoUpdate(owner.activity);
                } else {
                    // Ask the user to confirm the update
                    owner.builder.setTitle(owner.activity.getString(R.string.update_title));
                    owner.builder.setMessage(owner.activity.getString(R.string.update_message));
                    owner.builder.setCancelable(false);
                    owner.builder.setPositiveButton(owner.activity.getString(R.string.retry_update), new ResetUpdateListener(owner, attempt));
                    owner.builder.setNegativeButton(owner.activity.getString(R.string.cancel_update), new ErrorUpdateListener(owner));
                    owner.builder.create();
                    // Showing the dialog is left to the handler, which receives code 2 only after
                    // the builder is fully configured.
                    owner.handler.sendMessage(Message.obtain(owner.handler, 2));
                }
            } catch (FileNotFoundException e) {
                // All three parse exceptions are handled the same way: code 57, then auto-update
                // is re-enabled.
                e.printStackTrace();
                owner.handler.sendMessage(Message.obtain(owner.handler, 57));
                AppUtils.enableAutoUpdate(owner.activity);
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                owner.handler.sendMessage(Message.obtain(owner.handler, 57));
                AppUtils.enableAutoUpdate(owner.activity);
            } catch (IOException e) {
                e.printStackTrace();
                owner.handler.sendMessage(Message.obtain(owner.handler, 57));
                AppUtils.enableAutoUpdate(owner.activity);
            }
        }
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        // A request that fails before any response is reported with the same code 57 as a parse
        // error.
        owner.handler.sendMessage(Message.obtain(owner.handler, 57));
        AppUtils.enableAutoUpdate(owner.activity);
    }
}
