/*
 * Allergy search screen built like the medicine search. startSearch shows a waiting label and
 * calls db.SearchHypersensibilite. setFragmentRetObject later receives a Hypersensibilite array,
 * shows the list and registers it for a context menu. The menu's single entry appends the chosen
 * item to PATIENT.Hypersensibilites and reports it to the host. Row icons come from the same
 * downsampling helpers, and a patient without a selected profile sends the host to the change-user
 * destination.
 */
package ixvitia.mongardeordonnance;

import android.content.Context;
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

public class FragmentSearchAllergie extends LAFragment
{
	final String TAG = "FragmentSearchAllergie";

	TextView tvSearch;
	EditText EditTextSearch;
	Button ButtonSearch;
	ListView listView;

	/**
	 * Latest results; assigned only in setFragmentRetObject, before the adapter that reads them is
	 * created.
	 */
	Hypersensibilite[] HYPERS;

	View mainView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mainView = inflater.inflate(R.layout.fragment_search_allergie, container, false);
		
		EditTextSearch = mainView.findViewById(R.id.editTextSearch);
		ButtonSearch = mainView.findViewById(R.id.buttonSearch);
		tvSearch = mainView.findViewById(R.id.tvSearch);
		ButtonSearch.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					startSearch(EditTextSearch.getText().toString());
				}
			});
		
		listView = mainView.findViewById(R.id.listViewResuultHypersDB);
		
        return mainView;
    }
	

	
	public void startSearch(String tosearch)
	{
		// The waiting label replaces the list until results arrive in setFragmentRetObject.
		tvSearch.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		
		db.SearchHypersensibilite(tosearch);	
	}

	@Override
	public void setDataBase(LADataBase mydb)
	{
		db=mydb;
		// Whichever of the two setters runs second links the database to the communicator.
		if(db!=null && fragmentCommunicator!=null){
			db.setFragmentCommunicator(fragmentCommunicator);
		}
	}

	public void setFragmentCommunicator(LAFragentCommunicator fc){
		fragmentCommunicator=fc;
		if(db!=null && fragmentCommunicator!=null){
			db.setFragmentCommunicator(fragmentCommunicator);
		}
	}

	/**
	 * Picks the largest power of two that keeps both halved sides above maxSize. A 100x60 image
	 * with maxSize 20 halves to 50x30; both exceed 20, so the value becomes 2. Then 30/2 = 15
	 * fails the test, and 2 is returned.
	 */
	public static int calculateInSampleSize(
                                            BitmapFactory.Options options, int maxSize) {
            // Raw height and width of image
            final int height = options.outHeight;
            final int width = options.outWidth;
            int inSampleSize = 1;

            if (height > maxSize || width > maxSize) {

                final int halfHeight = height / 2;
                final int halfWidth = width / 2;

                // Calculate the largest inSampleSize value that is a power of 2 and keeps both
                // height and width larger than the requested height and width.
                while ((halfHeight / inSampleSize) > maxSize && (halfWidth / inSampleSize) > maxSize) {
                    inSampleSize *= 2;
                }
            }

            return inSampleSize;
        }

        public static  Bitmap decodeSampledBitmapFromResource(Resources res,
                                                              int resid,int maxSize) {

            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only first pass: only outWidth and outHeight are filled, then the real decode
            // uses the computed inSampleSize.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, resid, options);

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, maxSize);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeResource(res, resid, options);
        }
	
	////////////////////MENU /////////////////////////////
	
	public void OpenMenu(View v){
		getActivity().openContextMenu (v);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle( "Que faire ?");
		// The single entry has order 0, which is what onContextItemSelected tests; its id is the
		// clicked view's id.
		menu.add(0,v.getId(), 0, "Ajouter à mes allergies ?");
	}
	
	@Override
	public void setFragmentRetObject(Object object)
	{
		
		tvSearch.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		
		HYPERS = (Hypersensibilite[])object;
		
		HypersensibiliteAdapter adapt = new HypersensibiliteAdapter();
		listView.setAdapter(adapt);
		
		registerForContextMenu(listView);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// Stays false unless the entry has order 0, so other selections go to other handlers.
		boolean ret=false;
		if (item.getOrder() == 0)
		{
			ret=true;
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

			// Grows the allergy array by one, copying each entry and appending the chosen item at
			// the old length. For example, 2 entries become 3, with the new one at index 2.
			Hypersensibilite[] P = new Hypersensibilite[PATIENT.Hypersensibilites.length];
			for (int i = 0;i < P.length;i++)P[i] = new Hypersensibilite(PATIENT.Hypersensibilites[i]);
			
			PATIENT.Hypersensibilites = new Hypersensibilite[P.length+1];
			
			for (int i = 0;i < P.length;i++)PATIENT.Hypersensibilites[i] = new Hypersensibilite(P[i]);
			PATIENT.Hypersensibilites[P.length] = new Hypersensibilite(HYPERS[info.position]);
			PATIENT.CreateFile();
			
			// After action -91, HYPERSNUM carries the index of the appended entry, which equals
			// the old count.
			fragmentCommunicator.FragAction(-91);

			String[][] data=new String[1][2];
			data[0][0]="HYPERSNUM";
			data[0][1]=""+P.length;
			fragmentCommunicator.FragData(data);

		}
		
		return ret;
	}
	
	///////////////////////////FIN MENU ///////////////////////////////////
	
	@Override
	public void setPatient(Patient pa)
	{
		PATIENT = pa;
		// PATH "-1" means no profile is selected, so the host is asked to open the change-user
		// destination.
		if(PATIENT.PATH.equals("-1"))fragmentCommunicator.FragAction(R.id.nav_change_user);
	}
	
	public class HypersensibiliteAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;
        TextView tCAL_LIBELLE;
    	ImageView imageView;

        public Object getItem(int position)
        {
            return position;
        }

        public long getItemId(int position)
        {
            return position;
        }

        public HypersensibiliteAdapter()
        {
            mInflater = (LayoutInflater) CONTEXT.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount()
        {
            return HYPERS.length;
        }

        public View getView(final int position, View convertView, ViewGroup parent)
        {
            View view = mInflater.inflate(R.layout.item_db_hypersensibilite, null);

            tCAL_LIBELLE = view.findViewById(R.id.itemTextCAL_LIBELLE);
			imageView = view.findViewById(R.id.imageView);
			// The icon is decoded at about half the label's line height.
			int maxsize = tCAL_LIBELLE.getLineHeight() / 2;
			imageView.setImageBitmap(decodeSampledBitmapFromResource(getResources(), R.drawable.medicament, maxsize));

			tCAL_LIBELLE.setText(HYPERS[position].CAL_LIBELLE);

            // Tapping a row opens the context menu through OpenMenu.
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
}
