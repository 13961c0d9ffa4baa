/*
 * Lists the current patient's pharmacies and lets a row's context menu edit, e-mail or call the
 * chosen one. Affichage attaches a PharmaAdapter that reads PATIENT.Pharmacies directly, but only
 * once the view exists and a patient whose PATH is not "-1" is set. onCreateView and setPatient
 * both call it, so whichever runs last fills the list. Editing is handed to the host through
 * fragmentCommunicator as an action code followed by a one-row key/value array, while e-mail and
 * calls start system intents from here. Row icons are decoded with power-of-two sampling bounded
 * by the screen width.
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

public class FragmentListPharmacie extends LAFragment {

    final String TAG = "FragmentListPharmacie";
    View mainView;
    ListView listView;
    Button buttonNew;
    SharedPreferences Prefs;
    /**
     * Screen width in pixels, set by Affichage and used as the size bound when the row icon is
     * decoded; it stays 0 until then.
     */
    int maxSize=0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        mainView = inflater.inflate(R.layout.fragment_list_pharmacie, container, false);
        listView=mainView.findViewById(R.id.listView);
        buttonNew=mainView.findViewById(R.id.buttonNew);
        buttonNew.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                // The New button passes -1 rather than a list position.
                editPharma(-1);
            }});
        Affichage();
        return mainView;
    }

    public void editPharma(int id){
        // The host is first given the action code (-98) and then the data as rows of {key, value};
        // here one row carries "PHARMANUM" and the index as text, so position 3 becomes "3".
        fragmentCommunicator.FragAction(-98);
        String[][] InputValues= new String[1][2];
        InputValues[0][0]="PHARMANUM";
        InputValues[0][1]=""+id;
        fragmentCommunicator.FragData(InputValues);
    }

    public void sendMail(int id){
        // An empty address makes this do nothing. id is a list position, which indexes
        // PATIENT.Pharmacies directly because the adapter maps row position to array index one to
        // one.
        if(!PATIENT.Pharmacies[id].PHAR_MAIL.equals("")) {
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            // EXTRA_EMAIL takes an array of recipients, so the single address is wrapped in one.
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String []{PATIENT.Pharmacies[id].PHAR_MAIL});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Message de " + PATIENT.Nom + " " + PATIENT.Prenom);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "\n\n\n---\n\nEnvoyé depuis l'application MonGardeOrdonnance");
            startActivity(Intent.createChooser(emailIntent, "Envoyer."));
        }
    }

    public void callPharma(int id){
        // An empty number does nothing; ACTION_CALL dials directly and needs the call permission
        // at run time, which is asked for again when it is missing.
        if(!PATIENT.Pharmacies[id].PHAR_TEL.equals("")) {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + PATIENT.Pharmacies[id].PHAR_TEL));
            if (ActivityCompat.checkSelfPermission(CONTEXT, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
                startActivity(callIntent);
            else
                MainActivity.verifyStoragePermissions((Activity) CONTEXT);
        }
    }

    public void Affichage(){
        // Does nothing until the view is inflated and a usable patient is set, because the adapter
        // reads PATIENT.Pharmacies as soon as it is attached.
        if((mainView!=null)&&(PATIENT!=null)&&!(PATIENT.PATH.equals("-1"))) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((Activity)CONTEXT).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            maxSize = displaymetrics.widthPixels;
            PharmaAdapter myadapter = new PharmaAdapter();
            listView.setAdapter(myadapter);
            // Registering the list lets openContextMenu on a row build its menu from
            // onCreateContextMenu.
            registerForContextMenu(listView);
        }
    }

    @Override
    public void setPatient(Patient pa){
        PATIENT=pa;
        // A PATH of "-1" sends the host to the change-user screen instead of drawing the list.
        if(PATIENT.PATH.equals("-1")){
            fragmentCommunicator.FragAction(R.id.nav_change_user);
        }
        else{
            Affichage();
        }
    }

    public void OpenMenu(View v) {
        getActivity().openContextMenu(v);
    }

    @Override
    public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu,v,menuInfo);
        menu.setHeaderTitle("Que faire ?");
        // Each item's id and order both run 0, 1 and 2 in the same sequence, and
        // onContextItemSelected dispatches on getOrder.
        menu.add(0, 0, 0, "Editer la pharmacie");
        menu.add(0, 1, 1, "Envoyer un mail");
        menu.add(0, 2, 2, "Appeler");
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // info.position is the tapped row and is passed on as the pharmacy index; any other order
        // returns false, which leaves the item to other handlers.
        if (menuItem.getOrder()==0) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
            editPharma(info.position);
            return true;
        } else if (menuItem.getOrder()==1) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
            sendMail(info.position);
            return true;
        } else if (menuItem.getOrder()==2) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
            callPharma(info.position);
            return true;
        }
        return false;
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int maxSize) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image no larger than maxSize on either side keeps a factor of 1. Example: a 4000 x
        // 3000 image with maxSize 1000 has halves 2000 and 1500. At factor 1 both exceed 1000, so
        // the factor doubles to 2. Then 1000 is not above 1000, so 2 is returned and the image
        // decodes at 2000 x 1500.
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

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId,
                                                         int maxSize) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight; no pixels are allocated and the
        // returned bitmap is discarded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, maxSize);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // The second pass decodes the pixels, shrunk by the factor from calculateInSampleSize.
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Adapter over PATIENT.Pharmacies, read at each call, so its count and rows follow the array
     * the fragment currently holds; item and id are both just the position.
     */
    public class PharmaAdapter extends BaseAdapter{
        private LayoutInflater mInflater;

        public PharmaAdapter(){
            super();
            mInflater = (LayoutInflater)CONTEXT.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        TextView label_nom;
        ImageView imageView;

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return PATIENT.Pharmacies.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row; label_nom and imageView are overwritten for every row
            // and used only within this call.
            convertView = mInflater.inflate(R.layout.item_pharma, null);
            label_nom=convertView.findViewById(R.id.textViewNom);
            imageView=convertView.findViewById(R.id.imageView);
            label_nom.setText(PATIENT.Pharmacies[position].PHAR_NOM);
            imageView.setImageBitmap(decodeSampledBitmapFromResource(getResources(), R.drawable.croix50, maxSize));
            // A tap on the row opens the context menu, so edit, mail and call are all reached
            // through it.
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v){
                    OpenMenu(v);
                }
            });
            return convertView;
        }
    }
}
