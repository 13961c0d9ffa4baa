/*
 * Lists a patient's ordonnances in one ListView. A context menu on each row asks the host, through
 * fragmentCommunicator, to edit, view or send the chosen ordonnance. Affichage sets the
 * OrdoAdapter only once the view exists and the patient's PATH is not "-1", and both onCreateView
 * and setPatient call it, so the list fills whichever comes last. Each row shows ORDO_DATE and
 * ORDO_MEDECIN beside the ordo50 drawable, which decodeSampledBitmapFromResource scales with the
 * screen width as the bound. The row position is the ORDONUM sent to the host.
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
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class FragmentListOrdonnance extends LAFragment
{
    public FragmentListOrdonnance() {}
    View mainView;
    /**
     * Screen width in pixels from Affichage; it is set before the adapter exists, so getView never
     * decodes with a bound of 0.
     */
    int maxSize = 0;

    ListView listView;
    Button buttonNew;

    SharedPreferences Prefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mainView = inflater.inflate(R.layout.fragment_list_ordonnance, container, false);

        listView = mainView.findViewById(R.id.listView);
        buttonNew = mainView.findViewById(R.id.buttonNew);

        buttonNew.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Unlike the medicament list, -1 is passed on to the host as ORDONUM with action
                // -96 rather than sending it to another screen.
                editOrdo(-1);
            }
        });

        Affichage();

        return mainView;
    }

    /**
     * Sends action code -96 and then one pair, ORDONUM set to id as text; both calls happen for
     * every id, including -1.
     */
    public void editOrdo(int id)
    {
        fragmentCommunicator.FragAction(-96);
        String[][] DATA = new String[1][2];

        DATA[0][0] = "ORDONUM";
        DATA[0][1] = id + "";

        fragmentCommunicator.FragData(DATA);
    }

    /**
     * Sends action -88 with the same ORDONUM payload; the menu's second item leads here.
     */
    public void viewOrdo(int id)
    {
        fragmentCommunicator.FragAction(-88);
        String[][] DATA = new String[1][2];

        DATA[0][0] = "ORDONUM";
        DATA[0][1] = id + "";

        fragmentCommunicator.FragData(DATA);
    }

    /**
     * Sends action -87 with the same ORDONUM payload; the menu's third item leads here.
     */
    public void sendOrdo(int id)
    {
        fragmentCommunicator.FragAction(-87);
        String[][] DATA = new String[1][2];

        DATA[0][0] = "ORDONUM";
        DATA[0][1] = id + "";

        fragmentCommunicator.FragData(DATA);
    }
    
    public void Affichage()
    {
        // Before onCreateView, with no patient, or with a PATH of "-1", nothing is drawn; the
        // later call from onCreateView or setPatient fills the list.
        if (mainView != null) {
            if (PATIENT != null) {
                if (!PATIENT.PATH.equals("-1")) {

                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    ((Activity) CONTEXT).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                    maxSize = displaymetrics.widthPixels;

                    OrdoAdapter adapter = new OrdoAdapter();
                    listView.setAdapter(adapter);
                    // Without this registration neither a long press nor OpenMenu would bring up
                    // the menu.
                    registerForContextMenu(listView);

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

    public class OrdoAdapter extends BaseAdapter
    {

        private LayoutInflater mInflater;
        TextView label_nom;
        ImageView imageView;

        public OrdoAdapter() {
            // Cache the LayoutInflater to avoid asking for a new one each time.
            mInflater = (LayoutInflater) CONTEXT.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * The number of items is the number of the patient's ordonnances.
         *
         * @see android.widget.ListAdapter#getCount()
         */
        @Override
        public int getCount() {
            // Every ordonnance gets a row, indexed directly by position, so an empty array shows
            // an empty list.
            return PATIENT.Ordonnances.length;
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

            view = mInflater.inflate(R.layout.item_ordonnance, null);
            label_nom = view.findViewById(R.id.textViewNom);
            imageView = view.findViewById(R.id.imageView);

            // The same drawable is decoded again for every row, bounded by the screen width.
            imageView.setImageBitmap(decodeSampledBitmapFromResource(getResources(),R.drawable.ordo50,maxSize));

            // The date and the prescriber go on two lines of the one label.
            label_nom.setText(PATIENT.Ordonnances[position].ORDO_DATE + "\n" + PATIENT.Ordonnances[position].ORDO_MEDECIN);

            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    OpenMenu(v);
                }
            });
            return view;
        }
    }

    public void OpenMenu(View v)
    {
        getActivity().openContextMenu(v);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Que faire ?");
        // All three items share group 0; onContextItemSelected tells them apart by their order
        // values 0, 1 and 2.
        menu.add(0, 0, 0, "Editer l'ordonnance");
        menu.add(0, 1, 1, "Voir l'ordonnance");
        menu.add(0, 2, 2, "Envoyer l'ordonnance à la pharmacie");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean b = true;
        // info.position is the row index, which is also the index into Ordonnances, so it goes
        // straight to the host as ORDONUM.
        if(item.getOrder() == 0)
        {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            editOrdo(info.position);
        } else if(item.getOrder() == 1)
        {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            viewOrdo(info.position);
        } else if(item.getOrder() == 2)
        {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            sendOrdo(info.position);
        } else {
            // false leaves items this fragment did not add to normal menu processing.
            b = false;
        }
        return b;
    }

    /**
     * Returns the power-of-two divisor for BitmapFactory. For example, a 400x300 image with
     * maxSize 50 has halves of 200 and 150; both exceed 50, so the value goes to 2, then 100 and
     * 75 give 4, then 50 is not above 50. The result is 4, and about 100x75 is decoded. If neither
     * side exceeds maxSize, the result is 1.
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
        // inJustDecodeBounds must be false here, because with it set BitmapFactory only fills the
        // sizes and returns null instead of a bitmap.
        return BitmapFactory.decodeResource(res, resId, options);
    }
}
