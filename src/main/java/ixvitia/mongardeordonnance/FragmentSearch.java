/*
 * Medicine search screen. A query typed in the box or read by the embedded barcode fragment goes
 * to startSearch, which shows a waiting label and passes the query to db.SearchMedicament. The
 * results arrive later as a Medicament array in setFragmentRetObject, which fills the list through
 * MedicamentsAdapter. Tapping a row opens a context menu with two choices: append the medicine to
 * PATIENT.Medicaments and notify the host, or hand the medicine to the host for a check. The two
 * static helpers decode the row icon downsampled to the text size.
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

import com.ixvitia.lib.barcodefrag.IScanResultHandler;
import com.ixvitia.lib.barcodefrag.LABarcodeFragment;

public class FragmentSearch extends LAFragment implements IScanResultHandler
{
	final String TAG = "FragmentSearch";
	LABarcodeFragment BCfragment;

	TextView tvSearch;
	EditText EditTextSearch;
	Button ButtonSearch;
	ListView listView;

	/**
	 * Latest search results; set only in setFragmentRetObject and indexed by list position in the
	 * adapter and in the menu handler.
	 */
	Medicament[] MEDOC;

	View mainView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mainView = inflater.inflate(R.layout.fragment_search, container, false);
		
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
		
		listView = mainView.findViewById(R.id.listViewResuultProduitDB);
		
		// Looked up after inflation because the barcode fragment is declared in this layout; its
		// results come back through scanResult.
		BCfragment = (LABarcodeFragment) getChildFragmentManager().findFragmentById(R.id.frag_cam);
		BCfragment.setScanResultHandler(this);
		BCfragment.restartCameraForResult();

        return mainView;
    }
	
	@Override
	public void setPatient(Patient pa)
	{
		PATIENT = pa;
		// Without a selected profile (PATH "-1"), the screen asks the host to switch to the
		// change-user destination.
		if(PATIENT.PATH.equals("-1"))fragmentCommunicator.FragAction(R.id.nav_change_user);
	}
	
	public void startSearch(String tosearch)
	{
		// The label stays visible and the list stays hidden until setFragmentRetObject swaps them
		// back.
		tvSearch.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		
		db.SearchMedicament(tosearch);
		
	}
	
	@Override
	public void scanResult(String result)
	{
		EditTextSearch.setText(result);
		startSearch(result);
		
	}

	@Override
	public void setDataBase(LADataBase mydb)
	{
		db=mydb;
		// db and fragmentCommunicator may be set in either order; whichever setter runs second
		// links them.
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
	 * Returns the largest power of two that keeps both halved dimensions above maxSize, or 1 when
	 * the image already fits. For a 512x512 icon and maxSize 20, the halves are 256. The tested
	 * quotients 256, 128, 64 and 32 all exceed 20, so the value doubles up to 16 and stops there,
	 * because 256/16 = 16 does not exceed 20.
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
            // A bounds-only decode fills outWidth and outHeight without allocating pixels; the
            // second decode then uses the chosen sample size.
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
		// The two entries use order 0 and 1, and onContextItemSelected dispatches on getOrder, not
		// on the item id.
		menu.add(0, 0, 0, "Ajouter à mon traitement");
		menu.add(0, 1, 1, "Puis-je le prendre ?");
	}
	
	@Override
	public void setFragmentRetObject(Object object)
	{

		tvSearch.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);

		MEDOC = (Medicament[])object;
		
		MedicamentsAdapter adapt = new MedicamentsAdapter();
		listView.setAdapter(adapt);
		
		// Registering the list makes OpenMenu's openContextMenu call show these entries for a
		// tapped row.
		registerForContextMenu(listView);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		if (item.getOrder() == 0)
		{
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

			// Grows the patient's array by one: copies the current entries, reallocates with one
			// extra slot, copies them back and appends the chosen medicine. For example, 3 entries
			// become 4, with the new one at index 3.
			Medicament[] P = new Medicament[PATIENT.Medicaments.length];
			for (int i = 0;i < P.length;i++)P[i] = new Medicament(PATIENT.Medicaments[i]);
			
			PATIENT.Medicaments = new Medicament[P.length+1];
			
			for (int i = 0;i < P.length;i++)PATIENT.Medicaments[i] = new Medicament(P[i]);
			PATIENT.Medicaments[P.length] = new Medicament(MEDOC[info.position]);
			PATIENT.CreateFile();
			
			// After action -94, MEDOCNUM carries the old count P.length, which is the index of the
			// appended medicine.
			fragmentCommunicator.FragAction(-94);

			String[][] data=new String[1][2];
			data[0][0]="MEDOCNUM";
			data[0][1]=""+P.length;
			fragmentCommunicator.FragData(data);

		}
		else if (item.getOrder() == 1)
		{
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			// Action -93 is sent first, then the selected medicine itself as the return object.
			fragmentCommunicator.FragAction(-93);
			fragmentCommunicator.FragRetObject(MEDOC[info.position]);
		}
		else
		{
			// Unknown entries return false, so other handlers can still process them.
			return false;
		}
								
		return true;
	}
	
	///////////////////////////FIN MENU ///////////////////////////////////
	
	
	public class MedicamentsAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;
        TextView tPRD_PRD_LIBELLEETIQUETTECOURT;
    	TextView tPRD_PRD_LIBELLEETIQUETTESUITE;
    	ImageView imageView;

        public Object getItem(int position)
        {
            return position;
        }

        public long getItemId(int position)
        {
            return position;
        }

        public MedicamentsAdapter()
        {
            mInflater = (LayoutInflater) CONTEXT.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount()
        {
            // MEDOC is assigned in setFragmentRetObject before this adapter is built there.
            return MEDOC.length;
        }

        public View getView(final int position, View convertView, ViewGroup parent)
        {
			View view = mInflater.inflate(R.layout.item_db_produit, null);

			tPRD_PRD_LIBELLEETIQUETTECOURT = view.findViewById(R.id.itemTextProduit_PRD_LIBELLEETIQUETTECOURT);
			tPRD_PRD_LIBELLEETIQUETTESUITE = view.findViewById(R.id.itemTextProduit_PRD_LIBELLEETIQUETTESUITE);
			imageView = view.findViewById(R.id.imageView);
			// The icon is decoded downsampled to about half a text line's height, which keeps each
			// row's bitmap small.
			int maxsize = tPRD_PRD_LIBELLEETIQUETTECOURT.getLineHeight() / 2;
			imageView.setImageBitmap(decodeSampledBitmapFromResource(getResources(), R.drawable.medicament, maxsize));

			tPRD_PRD_LIBELLEETIQUETTECOURT.setText(MEDOC[position].PRD_LIBELLEETIQUETTECOURT);
			tPRD_PRD_LIBELLEETIQUETTESUITE.setText(MEDOC[position].PRD_LIBELLEETIQUETTESUITE);

			// A tap on the row opens the context menu with the two actions.
			view.setOnClickListener(new View.OnClickListener() {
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
