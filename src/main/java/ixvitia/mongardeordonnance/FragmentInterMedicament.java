/*
 * Shows the drug interactions found for one medication and one patient: a summary line with the
 * highest interaction level, and a list of interacting pairs. The database, patient and medication
 * arrive through separate setters in any order. setFragmentRetObject, setPatient, setDataBase and
 * onCreateView each start the database lookup once db, PATIENT, MEDOC and the inflated tvSearch
 * are all present, showing the search text and hiding the list while it runs. setFragmentData
 * stores the results in DATA and redraws through Affichage. The adapter reads DATA directly, so
 * each row is one String[] holding a level and two labels.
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

public class FragmentInterMedicament extends LAFragment {

    final String TAG = "FragmentInterMedicament";

	View mainView;
	ListView listView;
	TextView tvSearch;
    /**
     * Medication whose interactions are looked up; only setFragmentRetObject sets it.
     */
    Medicament MEDOC;
    SharedPreferences Prefs;
	/**
	 * Screen width in pixels, set in Affichage before the adapter is built; each row bounds its
	 * icon to a quarter of it.
	 */
	int maxSize=0;
    FileTools Tools = new FileTools();

    public FragmentInterMedicament() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Initialisation
    	mainView = inflater.inflate(R.layout.fragment_inter_medicament, container, false);
        listView =mainView.findViewById(R.id.listView);
        tvSearch =mainView.findViewById(R.id.tvSearch);
        // The tvSearch check shows that the view exists. Every setter repeats this four-part
        // check, so the lookup starts whichever piece arrives last, and may run more than once.
        if (db!=null && PATIENT!=null && MEDOC!=null && tvSearch!=null){
            db.InteractionMedicamentMedicament(MEDOC,PATIENT);
            tvSearch.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        return mainView;
    }

    public void Affichage(){
        // Drawing needs the view, a result array and a patient whose PATH is not "-1". A DATA of
        // length 0 still draws and gives the no-interaction message.
        if ((mainView!=null) && (PATIENT != null) && (!PATIENT.PATH.equals("-1")) && (DATA != null)) {
            //retrouver la Tailled'écran
            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((Activity) CONTEXT).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            maxSize = displaymetrics.widthPixels;

            //calcul du niveau d'interraction las plus elevée
            int nivmax =0;String text ="";
            // Codes not starting with "3400" get an extra notice line, placed before the level
            // message.
            if (!MEDOC.PRD_CODECIP13.startsWith("3400")) text += getResources().getString(R.string.interac_nonmed)+"\n";

            if (DATA.length==0) text += getResources().getString(R.string.interac_nointerac);
            else {
                for (int i = 0; i < DATA.length; i++) {
                    // Column 0 is parsed as an integer, so a non-numeric level throws
                    // NumberFormatException here. Example: levels "2", "4" and "1" give nivmax 4.
                    if (Integer.parseInt(DATA[i][0]) > nivmax) nivmax = Integer.parseInt(DATA[i][0]);
                }
                // Levels 4 and 3 each have their own message and levels 1 and 2 share one; a
                // maximum of 0 or below adds no level text.
                if (nivmax==4) text += getResources().getString(R.string.interac_niv4);
                else if (nivmax==3) text += getResources().getString(R.string.interac_niv3);
                else if (nivmax>0) text += getResources().getString(R.string.interac_niv21);
                //Affichage
                listView.setVisibility(View.VISIBLE);
                InteractionAdapter maListeAdapter = new InteractionAdapter();
                listView.setAdapter(maListeAdapter);
            }
            tvSearch.setText(text);
        }
    }

    public class InteractionAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        TextView label_niveau, label_nom1, label_nom2;
        ImageView imageView;
        public InteractionAdapter() {
            super();
            mInflater = (LayoutInflater)CONTEXT.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        public Object getItem(int i){
            return i;
        }
        public long getItemId(int i){
            return i;
        }
        public int getCount(){
            // The row count follows DATA, which Affichage checks for null before it creates this
            // adapter.
            return DATA.length;
        }
        /**
         * Each call inflates a new row and decodes the icon again, bounded by maxSize/4; a
         * 1080-pixel-wide screen gives a 270-pixel bound.
         */
        public View getView(final int position, View convertView, ViewGroup parent){
            View view = mInflater.inflate(R.layout.item_interaction, null);
            label_niveau = view.findViewById(R.id.textViewNiveau);
            label_nom1 = view.findViewById(R.id.textViewNom1);
            label_nom2 = view.findViewById(R.id.textViewNom2);
            imageView = view.findViewById(R.id.imageView);
            imageView.setImageBitmap(decodeSampledBitmapFromResource(getResources(),R.drawable.gelule,maxSize/4));

            label_niveau.setText("Niveau "+DATA[position][0]);
            label_nom1.setText(DATA[position][1]);
            label_nom2.setText(DATA[position][2]);
            return view;
        }
    }

    /**
     * Returns the power-of-two decode step, doubling it while half of both sides, divided by the
     * step, stays above maxSize. Example: 400x300 with maxSize 100 gives halves of 200 and 150.
     * Step 1 passes, step 2 gives 100, which is not above 100, so 2 is returned. An image within
     * maxSize on both sides keeps 1.
     */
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

    /**
     * Reads only the bounds first, picks the step from them, then decodes for real with that step,
     * so only the reduced bitmap is allocated.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res,int resid, int maxSize) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resid, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, maxSize);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resid, options);
    }

    @Override
    public void setFragmentData(String[][] data) {
        // Replaces the previous results wholesale; a null here makes Affichage draw nothing.
        DATA=data;
        Affichage();
    }

    @Override
    public void setFragmentRetObject(Object object) {
        MEDOC = (Medicament) object;
        if (db!=null && PATIENT!=null && MEDOC!=null && tvSearch!=null){
            db.InteractionMedicamentMedicament(MEDOC,PATIENT);
            tvSearch.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setPatient(Patient patient) {
        PATIENT = patient;
        // A patient with PATH "-1" sends the host to the change-user screen, and the lookup below
        // still runs if the other pieces are present.
        if (PATIENT.PATH.equals("-1")) fragmentCommunicator.FragAction(R.id.nav_change_user);
        if (db!=null && PATIENT!=null && MEDOC!=null && tvSearch!=null){
            db.InteractionMedicamentMedicament(MEDOC,PATIENT);
            tvSearch.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setDataBase(LADataBase mydb) {
        db = mydb;
        if (db!=null && PATIENT!=null && MEDOC!=null && tvSearch!=null){
            db.InteractionMedicamentMedicament(MEDOC,PATIENT);
            tvSearch.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }
}
