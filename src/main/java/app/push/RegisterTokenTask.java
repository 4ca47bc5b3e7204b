/*
 * Requests the instance ID and hands the result to PushRegistrationListener on the main thread.
 * doInBackground returns an empty string straight away without waiting for the result, so
 * onPostExecute runs before the token arrives and has nothing to do.
 */
package app.push;

import android.os.AsyncTask;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public class RegisterTokenTask extends AsyncTask<Void, Void, String> {

    public final PushManager manager;

    public RegisterTokenTask(PushManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public String doInBackground(Void... params) {
        Task<InstanceIdResult> task = FirebaseInstanceId.getInstance().getInstanceId();
        task.addOnCompleteListener(TaskExecutors.MAIN_THREAD, new PushRegistrationListener(RegisterTokenTask.this));
        return "";
    }

    @Override
    public void onPostExecute(String s) {

    }

}
