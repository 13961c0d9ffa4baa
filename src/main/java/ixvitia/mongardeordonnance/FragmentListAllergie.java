/*
 * Lists the current patient's hypersensitivities and hands edits off to the host. A row click
 * sends that row's index for editing, and the new button asks for an empty form. Affichage
 * rebuilds the list whenever the view is created or a patient with a valid PATH is set. The
 * adapter reads PATIENT.Hypersensibilites directly, so row positions are indexes into that array.
 */
package ixvitia.mongardeordonnance;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class FragmentListAllergie extends LAFragment {

    View mainView;
    ListView listView;
    Button buttonNew;
    SharedPreferences Prefs;

    public FragmentListAllergie() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Initialisation
    	mainView = inflater.inflate(R.layout.fragment_list_allergie, container, false);
        listView =mainView.findViewById(R.id.listView);
        buttonNew =mainView.findViewById(R.id.buttonNew);
        buttonNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 means a new allergy, which editAllergie turns into a different host action
                // with no data.
                editAllergie(-1);
            }
        });
        // It is also drawn here because setPatient may have run before the view existed, when
        // mainView was still null.
        Affichage();
        return mainView;
    }
    /**
     * For an existing entry, sends action -91 followed by one key/value row; for example, id 2
     * gives [["HYPERSNUM","2"]]. For -1, only action -89 is sent.
     */
    public void editAllergie(int id){
        if (id!=-1){
            fragmentCommunicator.FragAction(-91);
            String[][] data = new String[1][2];
            data[0][0]="HYPERSNUM";
            data[0][1]=""+id;
            fragmentCommunicator.FragData(data);
        }
        else fragmentCommunicator.FragAction(-89);
    }
    public void Affichage(){
        // A patient with PATH "-1" is never drawn; in that case setPatient sends the host to the
        // change-user screen instead.
        if ((mainView!=null) && (PATIENT != null) && (!PATIENT.PATH.equals("-1"))) {
            AllergieAdapter maListeAdapter = new AllergieAdapter();
            listView.setAdapter(maListeAdapter);
        }
    }
    @Override
    public void setPatient(Patient patient) {
        PATIENT = patient;
        if (PATIENT.PATH.equals("-1")) fragmentCommunicator.FragAction(R.id.nav_change_user);
        else Affichage();
    }

    public class AllergieAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        TextView label_nom;
        ImageView imageView;

        public AllergieAdapter() {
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
            // The count reads the array on each call, and Affichage still builds a fresh adapter
            // on every redraw.
            return PATIENT.Hypersensibilites.length;
        }

        public View getView(final int position, View convertView, ViewGroup parent){
            View view = mInflater.inflate(R.layout.item_allergie, null);
            label_nom = view.findViewById(R.id.textViewNom);
            imageView = view.findViewById(R.id.imageView);

            // The icon is bounded by half the text line height so it stays in scale with the name;
            // for example, a 60-pixel line gives a 30-pixel bound.
            int maxsize=label_nom.getLineHeight()/2;
            imageView.setImageBitmap(decodeSampledBitmapFromResource(getResources(),R.drawable.medicament,maxsize));
            label_nom.setText(PATIENT.Hypersensibilites[position].CAL_LIBELLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured for each row and passed as the id, so it is the index
                    // into PATIENT.Hypersensibilites.
                    editAllergie(position);
                }
            });
            return view;
        }

    }

    /**
     * Halves both sides and divides them by a doubling step until one of them is no longer above
     * maxSize. Example: 64x64 with maxSize 30 gives halves of 32. 32 is above 30, so the step
     * becomes 2; 16 then stops the loop, and 2 is returned.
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
     * Two passes over the resource: bounds only, then a decode at the chosen step.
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
}
