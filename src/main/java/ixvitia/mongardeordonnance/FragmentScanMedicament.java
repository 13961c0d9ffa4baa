/*
 * Scanning screen that embeds a barcode child fragment and forwards each decoded string to the
 * host through fragmentCommunicator.
 */
package ixvitia.mongardeordonnance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvitia.lib.barcodefrag.IScanResultHandler;
import com.ixvitia.lib.barcodefrag.LABarcodeFragment;

public class FragmentScanMedicament extends LAFragment implements IScanResultHandler
{
	final String TAG = "FragmentScanMedicament";
	
	LABarcodeFragment BCfragment;
	View mainView;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
		// Inflate the layout for this fragment
		mainView = inflater.inflate(R.layout.fragment_scan_medicament, container, false);
		
		// The child fragment is declared in the inflated layout, so it can be looked up only after
		// the inflate call above.
		BCfragment = (LABarcodeFragment) getChildFragmentManager().findFragmentById(R.id.frag_cam);
		BCfragment.setScanResultHandler(this);
		BCfragment.restartCameraForResult();
		BCfragment.setimax(2);
		
		return mainView;
    }
	
	@Override
	public void scanResult(String result)
	{	
		// Sends the navigation action first, then the result as a single key/value row tagged
		// SCANRES.
		fragmentCommunicator.FragAction(R.id.nav_scan);
		String[][] data = new String[1][2];
		data[0][0]="SCANRES";
		data[0][1]=result;
		fragmentCommunicator.FragData(data);
	}
	
}
