/*
 * Lists every stored patient profile and switches to the one tapped. Affichage reloads the
 * profiles from FileTools and shows them, or sends the host action -1 when the list is null. A tap
 * writes the chosen profile's PATH into the shared preferences under "Profile", asks the host to
 * reload the patient and then sends action -1. setContext must run before a tap, since it is what
 * opens the preferences.
 */
package ixvitia.mongardeordonnance;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class FragmentListProfile extends LAFragment {

    View mainView;
    ListView listView;
    SharedPreferences Prefs;
    /**
     * Profiles read by Affichage; the adapter indexes this array by row position.
     */
    Patient[] PATIENTS;
    int maxSize=0;
    FileTools FTools;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        mainView = inflater.inflate(R.layout.fragment_list_profile, container, false);
        listView=mainView.findViewById(R.id.listView);
        // Created before Affichage, which is the only user of FTools and does nothing until
        // mainView is set.
        FTools = new FileTools();
        Affichage();
        return mainView;
    }

    public void changeProfile(int id){
        SharedPreferences.Editor EDITOR = Prefs.edit();
        EDITOR.putString("Profile", PATIENTS[id].PATH);
        // commit writes synchronously, so the new value is stored before the host is asked to
        // reload the patient.
        EDITOR.commit();
        fragmentCommunicator.ReloadPatient();
        fragmentCommunicator.FragAction(-1);
    }

    public void Affichage(){
        // Unlike the pharmacy and post-it lists, there is no patient check, because the profiles
        // come from FTools rather than PATIENT.
        if((mainView!=null)) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((Activity)CONTEXT).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            maxSize = displaymetrics.widthPixels;
            PATIENTS=FTools.getProfileList();
            // A null list sends action -1 and leaves the list's current adapter as it was.
            if(PATIENTS!=null) {
                ProfileAdapter myadapter = new ProfileAdapter();
                listView.setAdapter(myadapter);
            }
            else{
                fragmentCommunicator.FragAction(-1);
            }
        }
    }

    @Override
    public void setContext(Context ctx){
        CONTEXT=ctx;
        // The preferences file "MonGardeOrdonnance" opened here is the one changeProfile writes
        // to.
        Prefs= CONTEXT.getSharedPreferences("MonGardeOrdonnance", Context.MODE_PRIVATE);
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int maxSize) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > maxSize || width > maxSize) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > maxSize
                    && (halfWidth / inSampleSize) > maxSize) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId,
                                                         int maxSize) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, maxSize);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    public class ProfileAdapter extends BaseAdapter{
        private LayoutInflater mInflater;

        public ProfileAdapter(){
            super();
            mInflater = (LayoutInflater)CONTEXT.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        TextView label_nom;
        ImageView imageView;

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return PATIENTS.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = mInflater.inflate(R.layout.item_profile, null);
            label_nom=convertView.findViewById(R.id.textViewNom);
            imageView=convertView.findViewById(R.id.imageView);
            // The round image is a quarter of the screen width, for example 270 pixels on a
            // 1080-pixel-wide screen; the cast drops any fraction.
            imageView.setImageBitmap(PATIENTS[position].getRoundBitmap((int)(maxSize*0.25)));
            // Nom and Prenom are shown on separate lines.
            label_nom.setText(PATIENTS[position].Nom+"\n"+PATIENTS[position].Prenom);
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v){
                    // The listener keeps this row's position, so a tap selects PATIENTS[position]
                    // directly, with no context menu.
                    changeProfile(position);
                }
            });
            return convertView;
        }
    }
}
