/*
 * Holds the inputs that MainActivity gives each screen before showing it: the communicator back to
 * the activity, the context, the shared database, the current patient, the profile and image
 * folder paths, and string tables or an object passed in or handed back. The setters only store
 * values, and the fields are public or package-visible so screens built on this class can read
 * them. On its own it shows only an empty layout.
 */
package ixvitia.mongardeordonnance;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LAFragment extends Fragment {

// VARIABLE
    Context CONTEXT = null;
    /**
     * MainActivity sets this to the screen's class name after creating each screen, and its back
     * handling chooses where to return from it; the default "fragment" makes back leave the
     * activity.
     */
    String NAME = "fragment";
    public Patient PATIENT = null;
    String[][] DATA;
    String[][] retDATA;
    Object OBJECT;
    public LADataBase db;
    String PROFILEPATH;
    String IMGPATH;
    LAFragentCommunicator fragmentCommunicator;

    // FRAGMENT FUNCTIONS

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        View mainView = inflater.inflate(R.layout.fragment_blank, container, false);
        return mainView;
    }

    // HERE TO UPDATE MAIN FRAGMENT AND HAVE DATA TO SHARE WITH  MAIN ACTIVITY
    public void setFragmentCommunicator(LAFragentCommunicator fc)
    {
        fragmentCommunicator = fc;
    }

    public void setFragmentData(String data[][])
    {
        DATA = data;
    }

    public void setFragmentRetData(String data[][])
    {
        retDATA = data;
    }

    public void setFragmentRetObject(Object o)
    {
        OBJECT = o;
    }

    public void setContext(Context c)
    {
        CONTEXT = c;
    }

    public void setDataBase(LADataBase mydb)
    {
        db = mydb;
    }

    public void setPatient(Patient pa)
    {
        PATIENT = pa;
    }

    public void setPath(String pp,String ip)
    {
        PROFILEPATH = pp;
        IMGPATH = ip;
    }
}
