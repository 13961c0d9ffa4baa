/*
 * Lists the current patient's post-its and routes a row's context menu to edit, view or send the
 * chosen one. Affichage attaches a PostitAdapter that reads PATIENT.PostIts once the view exists
 * and a patient with a PATH other than "-1" is set. onCreateView and setPatient both call it. Each
 * action, sending included, is handed to the host as an action code followed by a one-row
 * {"PITNUM", index} array, so no intent is started here. Row icons are decoded with power-of-two
 * sampling bounded by the screen width.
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

public class FragmentListPostit extends LAFragment {

    View mainView;
    ListView listView;
    Button buttonNew;
    SharedPreferences Prefs;
    /**
     * Screen width in pixels, set by Affichage; it is 0 until then and serves as the decode size
     * bound for the icon.
     */
    int maxSize=0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        mainView = inflater.inflate(R.layout.fragment_list_postit, container, false);
        listView=mainView.findViewById(R.id.listView);
        buttonNew=mainView.findViewById(R.id.buttonNew);
        buttonNew.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                // The New button passes -1 instead of a list position.
                editPostit(-1);
            }});
        Affichage();
        return mainView;
    }

    public void editPostit(int id){
        // Edit, view and send share the key "PITNUM" and differ only in the action code (-95, -84,
        // -87); the index goes as text, so position 2 becomes "2".
        fragmentCommunicator.FragAction(-95);
        String[][] InputValues= new String[1][2];
        InputValues[0][0]="PITNUM";
        InputValues[0][1]=""+id;
        fragmentCommunicator.FragData(InputValues);
    }

    public void viewPostit(int id){
        fragmentCommunicator.FragAction(-84);
        String[][] InputValues= new String[1][2];
        InputValues[0][0]="PITNUM";
        InputValues[0][1]=""+id;
        fragmentCommunicator.FragData(InputValues);
    }

    public void Affichage(){
        // Both conditions must hold because the adapter reads PATIENT.PostIts as soon as it is
        // attached.
        if((mainView!=null)&&(PATIENT!=null)&&!(PATIENT.PATH.equals("-1"))) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((Activity)CONTEXT).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            maxSize = displaymetrics.widthPixels;
            PostitAdapter myadapter = new PostitAdapter();
            listView.setAdapter(myadapter);
            // Lets openContextMenu on a row build its menu from onCreateContextMenu.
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
        // Ids and orders run 0, 1 and 2 in step, and onContextItemSelected dispatches on the
        // order.
        menu.add(0, 0, 0, "Editer le PostIt");
        menu.add(0, 1, 1, "Voir le PostIt");
        menu.add(0, 2, 2, "Envoyer par mail");
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // info.position is the tapped row and serves as the index into PATIENT.PostIts; other
        // orders return false, so other handlers may take them.
        if (menuItem.getOrder()==0) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
            editPostit(info.position);
            return true;
        } else if (menuItem.getOrder()==1) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
            viewPostit(info.position);
            return true;
        } else if (menuItem.getOrder()==2) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
            sendPostit(info.position);
            return true;
        }
        return false;
    }

    public void sendPostit(int id){
        fragmentCommunicator.FragAction(-87);
        String[][] InputValues= new String[1][2];
        InputValues[0][0]="PITNUM";
        InputValues[0][1]=""+id;
        fragmentCommunicator.FragData(InputValues);
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int maxSize) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Returns 1 when the image fits within maxSize on both sides. Otherwise the factor doubles
        // while both halved sides, divided by it, stay above maxSize. Example: 1200 x 900 with
        // maxSize 500 gives halves 600 and 450. Since 450 is not above 500, the factor stays 1.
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
        options.inJustDecodeBounds = true;
        // Bounds-only pass: it fills outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeResource(res, resId, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, maxSize);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    public class PostitAdapter extends BaseAdapter{
        private LayoutInflater mInflater;

        public PostitAdapter(){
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
            // The count is read from the array at each call, so the list length follows
            // PATIENT.PostIts.
            return PATIENT.PostIts.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and the label and image fields are reset for
            // it.
            convertView = mInflater.inflate(R.layout.item_postit, null);
            label_nom=convertView.findViewById(R.id.textViewNom);
            imageView=convertView.findViewById(R.id.imageView);
            imageView.setImageBitmap(decodeSampledBitmapFromResource(getResources(), R.drawable.postit50, maxSize));
            label_nom.setText(PATIENT.PostIts[position].PIT_NOM);
            // Tapping a row opens its context menu rather than acting directly.
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v){
                    OpenMenu(v);
                }
            });
            return convertView;
        }
    }
}
