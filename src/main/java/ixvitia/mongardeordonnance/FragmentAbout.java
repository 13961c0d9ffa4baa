/*
 * Shows the text of the bundled asset db/ABOUT.txt in one text view. Affichage runs from both
 * onCreateView and setContext, and returns until the inflated view and CONTEXT are both set, so
 * whichever arrives last fills the text.
 */
package ixvitia.mongardeordonnance;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class FragmentAbout extends LAFragment {

    View mainView = null;
    TextView textView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {

        mainView = inflater.inflate (R.layout.fragment_about, container, false);
        textView = mainView.findViewById(R.id.tvabout);

        Affichage();

        return mainView;
    }

    public void Affichage()
    {
        if(mainView == null || CONTEXT == null) return;

        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(CONTEXT.getAssets().open("db/ABOUT.txt")));
            String res = "";
            String LineR = "";
            while ((LineR = br.readLine()) != null) {
                // readLine strips line terminators, so a newline is appended after every line, the
                // last one included.
                res = res + LineR + "\n";
            }
            br.close();
            textView.setText(res);
        }
        catch (IOException e)
        {
            // On a read failure the stack trace is logged and the text view keeps its earlier
            // content.
            e.printStackTrace();
        }
    }

    @Override
    public void setContext(Context ctx) {
        CONTEXT = ctx;
        Affichage();
    }
}
