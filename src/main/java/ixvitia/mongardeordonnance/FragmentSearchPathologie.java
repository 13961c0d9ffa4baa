/*
 * Lets the user search conditions by text, list the matches and add one to the current patient's
 * conditions. startSearch shows the waiting text and queries the database object. The matching
 * Pathologie array comes back through setFragmentRetObject, which builds the list. Clicking a row
 * opens a one-choice context menu. Choosing it appends a copy of that condition to the patient,
 * calls CreateFile and tells the host the new entry's index. The database and the communicator are
 * linked whichever of the two is set last.
 */
package ixvitia.mongardeordonnance;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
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

public class FragmentSearchPathologie extends LAFragment {

    final String TAG ="FragentSearchPathologie";
    View mainView;
    Button ButtonSearch;
    EditText EditTextSearch;
    /**
     * Latest results, indexed by list position for both the adapter and the menu handler.
     */
    Pathologie[] PATHO;
    TextView tvSearch;
    ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mainView = inflater.inflate(R.layout.fragment_search_pathologie, container, false);

        EditTextSearch = mainView.findViewById(R.id.editTextSearch);
        ButtonSearch = mainView.findViewById(R.id.buttonSearch);
        tvSearch = mainView.findViewById(R.id.tvSearch);

        ButtonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSearch(EditTextSearch.getText().toString());
            }
        });

        listView = mainView.findViewById(R.id.listViewResuultPathologieDB);

        return mainView;
    }

    public void startSearch(String tosearch)
    {
        tvSearch.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        // The list stays hidden until setFragmentRetObject shows the results.
        db.SearchPathologie(tosearch);
    }

    public void setDataBase(LADataBase mydb)
    {
        db = mydb;
        // The link is made only when both are known, so either setter order works.
        if (db != null && fragmentCommunicator !=null)
            db.setFragmentCommunicator(fragmentCommunicator);
    }

    public void setFragmentCommunicator(LAFragentCommunicator fc)
    {
        fragmentCommunicator = fc;
        if (db != null && fragmentCommunicator !=null)
            db.setFragmentCommunicator(fragmentCommunicator);
    }

    /**
     * Returns a power-of-two shrink step that keeps doubling while both halved sides, divided by
     * the step, stay above reqWidth. It returns 1 when neither side exceeds reqWidth.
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
        // Bounds-only pass: the sizes are read without building the bitmap, then the second decode
        // uses the chosen step.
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
        // The item id is the clicked view's id, but only the item's order, 0, is checked when it
        // is chosen.
        menu.add(0, v.getId(), 0, "Ajouter à mes pathologies ?");
    }

    @Override
    public void setFragmentRetObject(Object object)
    {
        tvSearch.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        // The object must be a Pathologie array or the cast throws.
        PATHO = (Pathologie[]) object;

        PathologieAdapter adapt =new PathologieAdapter();
        listView.setAdapter(adapt);
        // Long presses on the list now raise the menu. Row clicks reach it through OpenMenu.
        registerForContextMenu(listView);
    }

    public boolean onContextItemSelected(MenuItem item) {
        if (item.getOrder() == 0) {
            // The position maps directly to PATHO because the adapter uses the same indexes.
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

            // The patient's conditions are copied out, rebuilt one slot longer and copied back, so
            // the new one lands at the old length. With two conditions it goes to index 2.
            Pathologie [] P = new Pathologie[PATIENT.Pathologies.length];
            for (int i=0;i<P.length;i++)
            {
                P[i] = new Pathologie(PATIENT.Pathologies[i]);
            }
            PATIENT.Pathologies = new Pathologie[P.length+1];
            for (int i=0;i<P.length;i++)
            {
                PATIENT.Pathologies[i] = new Pathologie(P[i]);
            }
            PATIENT.Pathologies[P.length] = new Pathologie(PATHO[(info).position]);
            PATIENT.CreateFile();
            fragmentCommunicator.FragAction(-92);

            String [][] data = new String[1][2];
            data[0][0] = "PATHONUM";
            // That old length, for example "2", is sent under PATHONUM as the index of the added
            // condition.
            data[0][1] = ""+P.length;
            fragmentCommunicator.FragData(data);
            return true;
        }
        return false;
    }

    public void setPatient(Patient pa)
    {
        PATIENT = pa;
        // A PATH of "-1" sends the host to the user-change screen.
        if (PATIENT.PATH.equals("-1"))
        {
            fragmentCommunicator.FragAction(R.id.nav_change_user);
        }
    }

    public class PathologieAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;

        TextView tETP_INTITULE;

        ImageView imageView;

        public PathologieAdapter()
        {
            mInflater = (LayoutInflater)CONTEXT.getSystemService(CONTEXT.LAYOUT_INFLATER_SERVICE);
        }

        public Object getItem(int position)
        {
            // Returns the position, not the Pathologie. Rows read PATHO directly.
            return position;
        }

        public long getItemId(int position)
        {
            return position;
        }

        public int getCount()
        {
            return PATHO.length;
        }

        public View getView(final int position, View convertView, ViewGroup parent)
        {
            View view;

            view = mInflater.inflate(R.layout.item_db_pathologie, null);
            tETP_INTITULE = view.findViewById(R.id.itemTextETP_INTITULE);
            imageView = view.findViewById(R.id.imageView);

            // The icon target is the title's line height. Take a 50-pixel line and a 400 by 400
            // drawable: the halves are 200, step 2 gives 100 and step 4 gives 50. Since 50 is not
            // above 50, the decode uses step 4, giving 100 by 100.
            int maxsize = tETP_INTITULE.getLineHeight();
            imageView.setImageBitmap(decodeSampledBitmapFromResource(getResources(), R.drawable.medicament, maxsize));
            tETP_INTITULE.setText(PATHO[position].ETP_INTITULE);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OpenMenu(view);
                }
            });

            return view;
        }
    }
}
