/*
 * Lists the current patient's doctors, with a context menu on each row that offers editing,
 * emailing, calling or viewing that doctor. Row positions index PATIENT.Medecins, and the same
 * position passes from the menu's AdapterContextMenuInfo into the action methods. Editing and
 * viewing go to the host as an action code followed by a one-row [["MEDNUM", id]] array, with id
 * -1 for a new doctor. Email and call start system intents. Affichage rebuilds the list and
 * registers it for the context menu whenever the view is created or a patient with a valid PATH is
 * set.
 */
package ixvitia.mongardeordonnance;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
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

public class FragmentListMedecin extends LAFragment {

    View mainView;
    ListView listView;
	Button buttonNew;
    SharedPreferences Prefs;
    int maxSize=0;

    public FragmentListMedecin() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Initialisation
    	mainView = inflater.inflate(R.layout.fragment_list_medecin, container, false);
        listView =mainView.findViewById(R.id.listView);
        buttonNew =mainView.findViewById(R.id.buttonNew);
        buttonNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // New doctors use the same edit action as existing ones and are told apart only by
                // MEDNUM "-1".
                editMedecin(-1);
            }
        });
        Affichage();
        return mainView;
    }
    /**
     * Action -97 goes first, then the data row; for example, position 3 sends [["MEDNUM","3"]].
     */
    public void editMedecin(int id){
        fragmentCommunicator.FragAction(-97);
        String[][] data = new String[1][2];
        data[0][0]="MEDNUM";
        data[0][1]=""+id;
        fragmentCommunicator.FragData(data);
    }
    /**
     * Same message shape as editMedecin but with action -83; it is reached from the "Voir l'image"
     * menu entry.
     */
    public void viewMedecin(int id){
       //envoyer les donnees a la nouvelle fragment
       fragmentCommunicator.FragAction(-83);
       String[][] data = new String[1][2];
       data[0][0]="MEDNUM";
       data[0][1]=""+id;
        fragmentCommunicator.FragData(data);
    }
    public void sendMail(int id){

        // An empty address skips the mail without any message; id must be a valid index into
        // PATIENT.Medecins.
        if (!PATIENT.Medecins[id].MED_MAIL.equals("")){
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { PATIENT.Medecins[id].MED_MAIL });
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Message de "+PATIENT.Nom+" "+PATIENT.Prenom);
            emailIntent.putExtra(Intent.EXTRA_TEXT, "\n\n\n---\n\n" + "Envoyé depuis l'application MonGardeOrdonnance");
            // The chooser lets the user pick any app that handles ACTION_SEND for plain text.
            startActivity(Intent.createChooser(emailIntent, "Envoyer."));
        }
    }
    public void callMedecin(int id){
            // An empty number does nothing; otherwise the stored number goes into a tel: URI as it
            // is.
            if (!PATIENT.Medecins[id].MED_TEL.equals("")){
                // ACTION_CALL dials immediately and needs the CALL_PHONE permission; without it
                // the permission is asked for again instead.
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + PATIENT.Medecins[id].MED_TEL));
                if (ActivityCompat.checkSelfPermission(CONTEXT, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
                    startActivity(callIntent);
                else
                    MainActivity.verifyStoragePermissions((Activity) CONTEXT);
        }
    }

    public void Affichage(){
        // Nothing is drawn without the view, without a patient, or when PATH is "-1".
        if ((mainView!=null) && (PATIENT != null) && (!PATIENT.PATH.equals("-1"))) {
            //retrouver la Tailled'écran
            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((Activity) CONTEXT).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            // The full screen width becomes the icon bound, so the icon is downsampled only when
            // both its half-width and half-height exceed that width.
            maxSize = displaymetrics.widthPixels;
            //mis en forme de données
            MedecinAdapter maListeAdapter = new MedecinAdapter();
            listView.setAdapter(maListeAdapter);
            // Registering the list makes the menu opened from a row carry an
            // AdapterContextMenuInfo with that row's position.
            registerForContextMenu(listView);
        }
    }

    @Override
    public void setPatient(Patient patient) {
        PATIENT = patient;
        if (PATIENT.PATH.equals("-1")) fragmentCommunicator.FragAction(R.id.nav_change_user);
        else Affichage();
    }
    //=== MENU =========
    public void OpenMenu(View v){
        // Opens the context menu from the clicked row view, so a plain click is enough.
        getActivity().openContextMenu(v);
    }
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Que faire ?");
        // Each entry's order equals its id, from 0 to 3. onContextItemSelected dispatches on the
        // order, so both must change together.
        menu.add(0, 0, 0, "Editer le médecin");
        menu.add(0, 1, 1, "Envoyer un mail");
        menu.add(0, 2, 2, "Appeler");
        menu.add(0, 3, 3, "Voir l'image");
    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position is the clicked row's index and is passed on as the doctor id.
        if (item.getOrder()==0){
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            editMedecin(info.position);
            return true;
        }
        else if (item.getOrder()==1){
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            sendMail(info.position);
            return true;
        }
        else if (item.getOrder()==2){
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            callMedecin(info.position);
            return true;
        }
        else if (item.getOrder()==3){
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            viewMedecin(info.position);
            return true;
        }
        else {
            // Unknown orders return false so that other handlers may take the selection.
            return false;
        }
    }


    //=== LISTE ===
    public class MedecinAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        TextView label_nom;
        ImageView imageView;

        public MedecinAdapter() {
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
            // The count comes straight from PATIENT.Medecins, so positions stay aligned with the
            // indexes the menu actions use.
            return PATIENT.Medecins.length;
        }
        public View getView(final int position, View convertView, ViewGroup parent){
            View view = mInflater.inflate(R.layout.item_medecin, null);
            label_nom = view.findViewById(R.id.textViewNom);
            imageView = view.findViewById(R.id.imageView);

            imageView.setImageBitmap(decodeSampledBitmapFromResource(getResources(),R.drawable.mallette50,maxSize));
            // Each row shows "Docteur" followed by the stored name, and a click opens the action
            // menu instead of acting directly.
            label_nom.setText("Docteur "+PATIENT.Medecins[position].MED_NOM);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OpenMenu(v);
                }
            });
            return view;
        }

    }

    /**
     * Example: a 2400x1600 image with maxSize 1080 gives halves of 1200 and 800. 800 is not above
     * 1080, so the step stays 1.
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
     * Decodes the bounds first, then the image at the step returned by calculateInSampleSize.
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
