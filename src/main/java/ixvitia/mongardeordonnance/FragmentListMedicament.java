/*
 * Shows a patient's medicaments in three lists, one for each PRD_TYPE value "C", "A" and "P". Taps
 * on rows and on the new button are sent to the host through fragmentCommunicator. Affichage
 * builds one MedicamentAdapter per type once the view exists and the patient's PATH is not "-1".
 * It runs from both onCreateView and setPatient, so the lists fill whichever of those calls comes
 * last. Each list's tag holds its type letter: onCreateContextMenu turns it into a menu group id,
 * and onContextItemSelected turns that group back into the letter before calling editMedicament or
 * viewMedicament with the row position.
 */
package ixvitia.mongardeordonnance;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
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

public class FragmentListMedicament extends LAFragment
{
    /**
     * FileTools is created with the fragment, before any view exists, because every getView call
     * uses it to load the row image.
     */
    public FragmentListMedicament() {Tools = new FileTools();}
    final String TAG = "FragmentListMedicament";
    View mainView;
    /**
     * Screen width in pixels, set by Affichage before the adapters are made and passed to
     * LoadImage as the size bound; it stays 0 until a patient is shown.
     */
    int maxSize = 0;

    FileTools Tools;
    ListView listViewC;
    ListView listViewA;
    ListView listViewP;
    Button buttonNew;

    SharedPreferences Prefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mainView = inflater.inflate(R.layout.fragment_list_medicament, container, false);

        listViewC = mainView.findViewById(R.id.listViewC);
        listViewA = mainView.findViewById(R.id.listViewA);
        listViewP = mainView.findViewById(R.id.listViewP);
        buttonNew = mainView.findViewById(R.id.buttonNew);

        buttonNew.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // An id of -1 stands for no existing medicament, so editMedicament takes the scan
                // path and the "C" passed here is not used.
                editMedicament(-1, "C");
            }
        });

        Affichage();

        return mainView;
    }

    /**
     * Sends the host an action code first and then the row data as key/value pairs: MEDOCNUM is
     * the position inside that type's list and MEDOCTYPE is the letter. With an id of -1 only the
     * nav_scan action is sent, with no data.
     */
    public void editMedicament(int id, String type)
    {
        if (id != -1) {
            fragmentCommunicator.FragAction(-94);
            String[][] DATA = new String[2][2];

            DATA[0][0] = "MEDOCNUM";
            DATA[0][1] = id + "";

            DATA[1][0] = "MEDOCTYPE";
            DATA[1][1] = type;

            fragmentCommunicator.FragData(DATA);
        } else {
            fragmentCommunicator.FragAction(R.id.nav_scan);
        }
    }

    /**
     * Works like editMedicament but sends action code -85; the second item of the context menu
     * leads here.
     */
    public void viewMedicament(int id, String type)
    {
        if (id != -1) {
            fragmentCommunicator.FragAction(-85);
            String[][] DATA = new String[2][2];

            DATA[0][0] = "MEDOCNUM";
            DATA[0][1] = id + "";

            DATA[1][0] = "MEDOCTYPE";
            DATA[1][1] = type;

            fragmentCommunicator.FragData(DATA);
        } else {
            fragmentCommunicator.FragAction(R.id.nav_scan);
        }
    }

    public void Affichage()
    {
        // Each guard returns quietly: before onCreateView there are no list views, and with no
        // patient or a PATH of "-1" there is nothing to show.
        if (mainView != null) {
            if (PATIENT != null) {
                if (!PATIENT.PATH.equals("-1")) {

                    // The width is read before the adapters are built, so rows drawn afterwards
                    // get the real bound rather than 0.
                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    ((Activity) CONTEXT).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                    maxSize = displaymetrics.widthPixels;

                    MedicamentAdapter adapterC = new MedicamentAdapter("C");
                    listViewC.setAdapter(adapterC);
                    // onCreateContextMenu reads this tag to know which type's list was pressed.
                    listViewC.setTag("C");
                    // Both a long press and OpenMenu depend on this registration to bring up the
                    // context menu for this list.
                    registerForContextMenu(listViewC);

                    MedicamentAdapter adapterA = new MedicamentAdapter("A");
                    listViewA.setAdapter(adapterA);
                    listViewA.setTag("A");
                    registerForContextMenu(listViewA);

                    MedicamentAdapter adapterP = new MedicamentAdapter("P");
                    listViewP.setAdapter(adapterP);
                    listViewP.setTag("P");
                    registerForContextMenu(listViewP);
                }
            }
        }
    }

    @Override
    public void setPatient(Patient pa)
    {
        PATIENT = pa;
        // A PATH of "-1" makes the fragment ask the host for the change-user screen instead of
        // drawing the lists.
        if (PATIENT.PATH.equals("-1")) {
            fragmentCommunicator.FragAction(R.id.nav_change_user);
        } else {
            Affichage();
        }
    }

    public class MedicamentAdapter extends BaseAdapter
    {
        /**
         * Type letter compared with PRD_TYPE in getCount and getView; the constructor overwrites
         * the "C" default for every adapter built in Affichage.
         */
        String TYPE = "C";

        private LayoutInflater mInflater;
        /**
         * Overwritten by each getView call, so only the row just built uses these fields.
         */
        TextView label_nom;
        ImageView imageView;

        public MedicamentAdapter(String type) {
            TYPE = type;
            // Cache the LayoutInflater to avoid asking for a new one each time.
            mInflater = (LayoutInflater) CONTEXT.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * The number of items is the number of the patient's medicaments of this type.
         *
         * @see android.widget.ListAdapter#getCount()
         */
        @Override
        public int getCount() {
            // Counts the matching entries on every call. For example, a patient with 5 medicaments
            // of which 2 are "A" gives 2 rows in listViewA, and an empty Medicaments array gives
            // 0.
            int count = 0;
            for (int i=0;i<PATIENT.Medicaments.length;i++) {
                if (PATIENT.Medicaments[i].PRD_TYPE.equals(TYPE)) {
                    count++;
                }
            }
            return count;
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
         * Use the position as the id.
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

            View pdrview;

            pdrview = mInflater.inflate(R.layout.item_medicament, null);
            label_nom = pdrview.findViewById(R.id.textViewNom);
            imageView = pdrview.findViewById(R.id.imageView);

            int ID = -1;
            // The row is found by PRD_NUM equal to the list position within this type, so rows
            // show only if PRD_NUM runs 0, 1, 2… per type; with duplicates the last match wins,
            // and with no match the row stays blank and has no click handler.
            for (int i=0;i<PATIENT.Medicaments.length;i++) {
                if (PATIENT.Medicaments[i].PRD_TYPE.equals(TYPE) && PATIENT.Medicaments[i].PRD_NUM == position) {
                    ID = i;
                }
            }

            if (ID != -1) {

                // An empty PRD_IMG falls back to the bundled gelule drawable; otherwise the name
                // is read as a file under MonGardeOrdonnance/Images on external storage.
                if (PATIENT.Medicaments[ID].PRD_IMG.equals("")) {
                    Tools.LoadImage(getResources(),R.drawable.gelule,imageView, maxSize);
                } else {
                    Tools.LoadImage(Environment.getExternalStorageDirectory().toString() + "/MonGardeOrdonnance/Images/"+PATIENT.Medicaments[ID].PRD_IMG,imageView, maxSize);
                }

                label_nom.setText(PATIENT.Medicaments[ID].PRD_LIBELLEETIQUETTECOURT);

                pdrview.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // A plain tap opens the same context menu as a long press, by going
                        // through the activity.
                        OpenMenu(v);
                    }
                });
            }
            return pdrview;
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
        int gr = 0;
        // The group id carries the list's type: C gives 1, A gives 2 and P gives 3, and a tag with
        // any other value leaves it at 0.
        if (v.getTag().toString().equals("C")) {gr = 1;}
        if (v.getTag().toString().equals("A")) {gr = 2;}
        if (v.getTag().toString().equals("P")) {gr = 3;}
        menu.setHeaderTitle("Que faire ?");
        // onContextItemSelected tests the order values 0 and 1, while the group carries the type.
        menu.add(gr, 0, 0, "Editer le médicament");
        menu.add(gr, 1, 1, "Voir la photo du medicament");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean b = true;
        // Dispatch is by item order, not item id. For example, a long press on the third row of
        // listViewA gives group 2, so t is "A" and editMedicament(2, "A") runs. A group of 0
        // leaves t empty.
        if(item.getOrder() == 0)
        {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            String t = "";
            if (item.getGroupId() == 1) {t = "C";}
            if (item.getGroupId() == 2) {t = "A";}
            if (item.getGroupId() == 3) {t = "P";}
            editMedicament(info.position, t);
        } else if(item.getOrder() == 1)
        {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            String t = "";
            if (item.getGroupId() == 1) {t = "C";}
            if (item.getGroupId() == 2) {t = "A";}
            if (item.getGroupId() == 3) {t = "P";}
            viewMedicament(info.position, t);
        } else {
            // Returning false lets normal menu processing go on for items this fragment did not
            // add.
            b = false;
        }
        return b;
    }
}
