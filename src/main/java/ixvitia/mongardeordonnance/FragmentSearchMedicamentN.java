/*
 * Lets the user look up medicines by typed text or by a scanned code, list the matches, and then
 * either add one to the current patient's treatment or pass it on to ask whether it can be taken.
 * A search shows the waiting text, hides the list and hands the query to the database object. The
 * Medicament array comes back through setFragmentRetObject, which fills the list. A scanned code
 * arrives through setFragmentData and is searched only once the view, the database and the
 * communicator are all present. For that reason PreSearch is retried from each of the four methods
 * that supply one of them. A row click opens a context menu, and the chosen action is resolved by
 * the item's order.
 */
package ixvitia.mongardeordonnance;

import android.app.Activity;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class FragmentSearchMedicamentN extends LAFragment {

    final String TAG ="FragmentSearch";
    View mainView;
    Button ButtonSearch;
    EditText EditTextSearch;
    Button ButtonScan;
    /**
     * Results of the latest search, indexed by list position. The adapter and the context-menu
     * handler both read it, so it must be set before the list is shown.
     */
    Medicament [] MEDOC;
    TextView tvSearch;
    /**
     * Screen width in pixels, taken when results arrive. Row icons are decoded to about a quarter
     * of it.
     */
    int maxSize = 0;
    /**
     * Text from the last scan. The empty string means no scan is pending and keeps PreSearch from
     * searching.
     */
    String SCANRES ="";
    ListView  listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mainView = inflater.inflate(R.layout.fragment_search_medicament, container, false);


        EditTextSearch = mainView.findViewById(R.id.editTextSearch);
        ButtonSearch = mainView.findViewById(R.id.buttonSearch);
        ButtonScan = mainView.findViewById(R.id.buttonScan);
        tvSearch = mainView.findViewById(R.id.tvSearch);

        ButtonScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startScan();
            }
        });

        ButtonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSearch(EditTextSearch.getText().toString());
            }
        });

        listView = mainView.findViewById(R.id.listViewResuultProduitDB);

        // Covers the case where the scan result, database and communicator were all supplied
        // before the view existed.
        PreSearch();

        return mainView;
    }


    public void startScan()
    {
        // Ask the host to start the barcode scanner
        fragmentCommunicator.FragAction(-86);
    }

    @Override
    public void setPatient(Patient pa)
    {
        PATIENT = pa;
        // A patient whose PATH is "-1" makes the host switch to the user-change screen instead of
        // staying on the search.
        if (PATIENT.PATH.equals("-1"))
        {
            fragmentCommunicator.FragAction(R.id.nav_change_user);
        }
    }

    public void startSearch(String tosearch)
    {
        // The waiting text stays visible and the list hidden until setFragmentRetObject swaps them
        // back.
        tvSearch.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        db.SearchMedicament(tosearch);
    }

    @Override
    public void setDataBase(LADataBase mydb)
    {
        db= mydb;
        // The database gets the communicator only once both are known, so it works whichever
        // setter comes second.
        if (db != null && fragmentCommunicator != null)
            db.setFragmentCommunicator(fragmentCommunicator);
        PreSearch();
    }

    public void setFragmentCommunicator(LAFragentCommunicator fc)
    {
        fragmentCommunicator = fc;
        if (db != null && fragmentCommunicator != null)
            db.setFragmentCommunicator(fragmentCommunicator);
        PreSearch();
    }

    /**
     * Returns the power-of-two step used to shrink a decoded image. The step doubles while both
     * half-dimensions divided by it stay above reqWidth. For an 800 by 1000 image and reqWidth
     * 200, the halves are 400 and 500, so step 1 passes. Step 2 gives 200 and 250, which fails
     * because 200 is not above 200, so 2 is returned. An image whose sides are both at most
     * reqWidth gets 1.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth) {
        // Reel image size
        final int height = options.outHeight;
        final int width = options.outWidth;

        int inSampleSize = 1;

        if (height > reqWidth || width > reqWidth) {

            final int halfHeight = height / 2; // half height
            final int halfWidth = width / 2; // half width

            // Calculate the largest inSampleSize value that is a power of 2 and
            // keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqWidth
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res,
                                                         int resId, int reqWidth) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight without allocating pixels, so the
        // step can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    public void OpenMenu(View v)
    {
        getActivity().openContextMenu(v);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Que faire ?");
        // The two choices are told apart by their order, 0 or 1, which is what
        // onContextItemSelected checks.
        menu.add(0, 0, 0, "Ajouter à mon traitement");
        menu.add(0, 1, 1, "Puis-je le prendre ?");
    }

    public void PreSearch()
    {
        // All four must be present: startSearch needs the database and the list views, and the
        // text field shows the scanned value.
        if (db != null && fragmentCommunicator != null && !SCANRES.equals("") && EditTextSearch != null)
        {
            EditTextSearch.setText(SCANRES);
            startSearch(SCANRES);
        }
    }

    public void setFragmentData(String [][] data)
    {
        // Only a single pair keyed "SCANRES" is taken. Any other shape of data is ignored.
        if (data.length == 1)
        {
            if (data[0].length == 2 && data[0][0].equals("SCANRES"))
            {
                SCANRES = data[0][1];
                PreSearch();
            }
        }
    }

    @Override
    public void setFragmentRetObject(Object object)
    {
        tvSearch.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        // The object must be a Medicament array and CONTEXT an Activity, otherwise the casts
        // throw.
        MEDOC = (Medicament[])object;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity)CONTEXT).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // The width is read before the adapter is built, so every row uses the same target. A
        // 1080-pixel-wide screen gives icons a 270-pixel target.
        maxSize = displaymetrics.widthPixels;
        MedicamentsAdapter adapt =new MedicamentsAdapter();
        listView.setAdapter(adapt);
        // Registering the list lets a long press raise the menu built in onCreateContextMenu. A
        // row click raises the same menu through OpenMenu.
        registerForContextMenu(listView);
    }

    public boolean onContextItemSelected(MenuItem item)
    {
        // info.position is the clicked row. It equals the MEDOC index because the adapter maps
        // positions straight to the array.
        if (item.getOrder() == 0)
        {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

            // The patient's array is copied out, rebuilt one slot longer and copied back, so the
            // new medicine lands at the old length. A patient with three medicines gets the new
            // one at index 3.
            Medicament [] P = new Medicament[PATIENT.Medicaments.length];
            for (int i=0;i<P.length;i++)
            {
                P[i] = new Medicament(PATIENT.Medicaments[i]);
            }
            PATIENT.Medicaments = new Medicament[P.length+1];
            for (int i=0;i<P.length;i++)
            {
                PATIENT.Medicaments[i] = new Medicament(P[i]);
            }
            PATIENT.Medicaments[P.length] = new Medicament(MEDOC[(info).position]);
            // CreateFile is called only after the array holds the new entry.
            PATIENT.CreateFile();
            fragmentCommunicator.FragAction(-94);

            String [][] data = new String[1][2];
            data[0][0] = "MEDOCNUM";
            // Sends the index of the added medicine, for example "3", after the FragAction call.
            data[0][1] = ""+P.length;
            fragmentCommunicator.FragData(data);
            return true;
        }

        if (item.getOrder() == 1)
        {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

            // Unlike adding, this path leaves the patient untouched and hands the chosen result
            // itself to the host.
            fragmentCommunicator.FragAction(-93);
            fragmentCommunicator.FragRetObject(MEDOC[(info).position]);
            return true;
        }

        return false;
    }

    public class MedicamentsAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;

        TextView tPRD_PRD_LIBELLEETIQUETTECOURT;
        TextView tPRD_PRD_LIBELLEETIQUETTESUITE;
        ImageView imageView;

        public MedicamentsAdapter()
        {
            mInflater = (LayoutInflater) CONTEXT.getSystemService(CONTEXT.LAYOUT_INFLATER_SERVICE);
        }

        public Object getItem(int position)
        {
            // Returns the position, not the Medicament. Rows read MEDOC directly.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public int getCount()
        {
            return MEDOC.length;
        }

        public View getView(final int position, View convertView, ViewGroup parent)
        {
            View view;

            view = mInflater.inflate(R.layout.item_db_produit, null);
            tPRD_PRD_LIBELLEETIQUETTECOURT = view.findViewById(R.id.itemTextProduit_PRD_LIBELLEETIQUETTECOURT);
            tPRD_PRD_LIBELLEETIQUETTESUITE = view.findViewById(R.id.itemTextProduit_PRD_LIBELLEETIQUETTESUITE);
            imageView = view.findViewById(R.id.imageView);

            // maxSize/4 is the target width given to the sampler. Rows exist only after
            // setFragmentRetObject has set maxSize.
            imageView.setImageBitmap(decodeSampledBitmapFromResource(getResources(), R.drawable.gelule, maxSize/4));
            tPRD_PRD_LIBELLEETIQUETTECOURT.setText(MEDOC[position].PRD_LIBELLEETIQUETTECOURT);
            tPRD_PRD_LIBELLEETIQUETTESUITE.setText(MEDOC[position].PRD_LIBELLEETIQUETTESUITE);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is not used here. The menu handler reads it from the menu info
                    // instead.
                    OpenMenu(view);
                }
            });

            return view;

        }

    }

}
