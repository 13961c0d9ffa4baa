/*
 * Shows a waiting screen while the database is created in the background once setDataBase supplies
 * it. On success the host is sent action -1 and told to reload the database; on failure the error
 * text is shown in a toast.
 */
package ixvitia.mongardeordonnance;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.IOException;

public class FragmentMAJ extends LAFragment {

    final String TAG = "FragmentMAJ";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View mainView = inflater.inflate(R.layout.fragment_wait, container, false);
        return mainView;
    }

    @Override
    public void setContext(Context ctx) {
        super.setContext(ctx);
    }

    @Override
    public void setDataBase(LADataBase mydb){
        super.setDataBase(mydb);
        db=mydb;
        // Creation starts as soon as the database arrives, so CONTEXT and fragmentCommunicator
        // must be set by the time the task finishes, because onPostExecute uses them.
        new FragmentMAJ.CheckInstall().execute();
    }

    private class CheckInstall extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            // The error text stays in place when createDataBase throws IOException and becomes
            // "OK" only after the call returns.
            String myOutput="ERROR : Unable to create database";
            try {
                db.createDataBase();
                myOutput="OK";
            } catch (IOException ioe) {
            }
            return myOutput;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread after doInBackground, so the host calls and the toast happen
            // there.
            if(result=="OK"){
                fragmentCommunicator.FragAction(-1);
                fragmentCommunicator.ReloadDataBase();
            }
            else {
                Toast.makeText(CONTEXT, result, Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(result);
        }
    }
}
