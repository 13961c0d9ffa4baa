/*
 * Lists a patient's pathologies, each row showing ETP_INTITULE beside a small coeur image, and
 * sends taps to the host through fragmentCommunicator. Affichage sets the PathologieAdapter only
 * when the view exists and the patient's PATH is not "-1". Both onCreateView and setPatient call
 * it, so either call order fills the list. A row tap passes its position as PATHONUM for editing,
 * and the new button asks for a blank entry. Unlike the other two lists, this one has no context
 * menu.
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

public class FragmentListPathologie extends LAFragment
{
    public FragmentListPathologie() {}
    View mainView;

    ListView listView;
    Button buttonNew;

    SharedPreferences Prefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mainView = inflater.inflate(R.layout.fragment_list_pathologie, container, false);

        listView = mainView.findViewById(R.id.listView);
        buttonNew = mainView.findViewById(R.id.buttonNew);

        buttonNew.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // -1 selects the create path in editPathologie.
                editPathologie(-1);
            }
        });

        Affichage();

        return mainView;
    }

    public void editPathologie(int id)
    {
        // An existing row sends action -92 and then PATHONUM; -1 sends only action -90, with no
        // data.
        if (id != -1) {
            fragmentCommunicator.FragAction(-92);
            String[][] DATA = new String[1][2];

            DATA[0][0] = "PATHONUM";
            DATA[0][1] = id + "";

            fragmentCommunicator.FragData(DATA);
        } else {
            fragmentCommunicator.FragAction(-90);
        }
    }

    public void Affichage()
    {
        // With no view yet, no patient, or a PATH of "-1", this returns without setting an
        // adapter.
        if (mainView != null) {
            if (PATIENT != null) {
                if (!PATIENT.PATH.equals("-1")) {

                    PathologieAdapter adapter = new PathologieAdapter();
                    listView.setAdapter(adapter);

                }
            }
        }
    }

    @Override
    public void setPatient(Patient pa)
    {
        PATIENT = pa;
        // A PATH of "-1" sends the host to the change-user screen instead of drawing the list.
        if (PATIENT.PATH.equals("-1")) {
            fragmentCommunicator.FragAction(R.id.nav_change_user);
        } else {
            Affichage();
        }
    }

    public class PathologieAdapter extends BaseAdapter
    {

        private LayoutInflater mInflater;
        TextView label_nom;
        ImageView imageView;

        public PathologieAdapter() {
            // Cache the LayoutInflater to avoid asking for a new one each time.
            mInflater = (LayoutInflater) CONTEXT.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * The number of items is the number of the patient's pathologies.
         *
         * @see android.widget.ListAdapter#getCount()
         */
        @Override
        public int getCount() {
            // One row per pathology, indexed directly by position; an empty array gives an empty
            // list.
            return PATIENT.Pathologies.length;
        }

        /**
         * Returns the position itself.
         *
         * @see android.widget.ListAdapter#getItem(int)
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        /**
         * Use the array index as a unique id.
         *
         * @see android.widget.ListAdapter#getItemId(int)
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Make a view to hold each row.
         *
         * @see android.widget.ListAdapter#getView(int, android.view.View,
         *      android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view;

            view = mInflater.inflate(R.layout.item_pathologie, null);
            label_nom = view.findViewById(R.id.textViewNom);
            imageView = view.findViewById(R.id.imageView);
            // The icon is sized from the label's text: a line height of 40 pixels gives a bound of
            // 20. A bound of 0 still ends the loop in calculateInSampleSize, because the halves
            // divided by a growing power of two reach 0.
            int maxsize = label_nom.getLineHeight() / 2;
            imageView.setImageBitmap(decodeSampledBitmapFromResource(getResources(),R.drawable.coeur, maxsize));
            label_nom.setText(PATIENT.Pathologies[position].ETP_INTITULE);

            // Copied to a final local so the anonymous listener can capture it; each row keeps its
            // own position.
            final int finalPosition = position;
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    editPathologie(finalPosition);
                }
            });
            return view;
        }
    }

    /**
     * Uses the same power-of-two rule as in FragmentListOrdonnance. For example, a 256x256
     * drawable with maxSize 20 has halves of 128; 128, 64 and 32 stay above 20, so the value goes
     * 1, 2, 4, 8, then 16 is not above 20. The result is 8, giving a 32x32 decode.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int maxSize)
    {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > maxSize || width > maxSize) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // half height and half width larger than maxSize.
            while ((halfHeight / inSampleSize) > maxSize && (halfWidth / inSampleSize) > maxSize) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int maxSize)
    {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, maxSize);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // When any sampling happens, the decoded sides stay above maxSize, as with 32 against a
        // bound of 20.
        return BitmapFactory.decodeResource(res, resId, options);
    }
}
