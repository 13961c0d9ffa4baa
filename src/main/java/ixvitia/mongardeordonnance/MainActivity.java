/*
 * Runs a single content area whose screen is one LAFragment subclass at a time. The drawer menu,
 * the floating button, startup and the fragments themselves, through the LAFragentCommunicator
 * methods, all go through FragAction, which builds the screen for an action code, gives it the
 * shared database, the current patient, the file paths and this activity, and swaps it in. The
 * current patient comes from the "Profile" entry in private shared preferences, where "-1" means
 * none, and the drawer header shows it after each switch. Back presses use the current screen's
 * NAME to return from edit, view and send screens to their lists, and from other screens to the
 * main one.
 */
package ixvitia.mongardeordonnance;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, LAFragentCommunicator {

    final String TAG = "MainActivity";

    /**
     * Private preferences holding the selected profile under "Profile"; written by the new-user
     * action, read by ReloadPatient.
     */
    SharedPreferences Prefs;
    FloatingActionButton fab;
    // DATA
    public LADataBase db;
    Patient PATIENT;
    RoundProfileView rptop;
    FileTools Tools;
    /**
     * The screen now shown; replaced on every FragAction, and the target of the data, patient and
     * return-value calls.
     */
    private LAFragment fragment = new LAFragment();
    /**
     * Asked for at startup; any one missing triggers a request for the whole list.
     */
    private static String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.CALL_PHONE
    };

    /*******************************************************************************************************
     *******************************************************************************************************
     * INITIALISATION
     ********************************************************************************************************
     *******************************************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Asked before the layout is built.
        verifyStoragePermissions(this);

        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The floating button opens the same screen as the scan menu entry.
                FragAction(R.id.nav_scan);
            }
        });

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Database and paths must exist before FragAction, which hands both to the new screen.
        db = new LADataBase(this);
        Tools = new FileTools();

        // The header view is looked up before ReloadPatient so the first patient display has
        // somewhere to go.
        rptop = navigationView.inflateHeaderView(R.layout.nav_header_main).findViewById(R.id.dra_top_main);

        Prefs = getSharedPreferences("MonGardeOrdonnance", Context.MODE_PRIVATE);

        // Loads the patient before the first screen is built, so that screen receives it.
        ReloadPatient();

        // Startup screen: -99 opens FragmentMAJ.
        FragAction(-99);
    }

    // PERMISSION CHECK
    public static void verifyStoragePermissions(Activity activity) {
        // Check each required permission

        for (int i = 0;i<PERMISSIONS.length;i++)
        {
            int permission = ActivityCompat.checkSelfPermission(activity, PERMISSIONS[i]);
            // Each missing permission issues its own request, always for the full array with
            // request code 1.
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(
                        activity,
                        PERMISSIONS,
                        1
                );
            }
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer takes the back press first.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (fragment==null || fragment.NAME.equals("fragment"))
        {
            // The default NAME "fragment" leaves the activity as usual.
            super.onBackPressed();
        }
        else
        {
            // Edit screens return to their list. An edit name not listed here, such as
            // FragmentEditAllergie, matches no branch and the press does nothing.
            if (fragment.NAME.startsWith("FragmentEdit"))
            {
                if (fragment.NAME.equals("FragmentEditMedecin"))
                {
                    FragAction(R.id.nav_medecin);
                }
                else if (fragment.NAME.equals("FragmentEditMedicament"))
                {
                    FragAction(R.id.nav_ttt);
                }
                else if (fragment.NAME.equals("FragmentEditOrdonnance"))
                {
                    FragAction(R.id.nav_ordo);
                }
                else if (fragment.NAME.equals("FragmentEditPharmacie"))
                {
                    FragAction(R.id.nav_pharmacie);
                }
                else if (fragment.NAME.equals("FragmentEditPostit"))
                {
                    FragAction(R.id.nav_note);
                }
                else if (fragment.NAME.equals("FragmentEditProfile"))
                {
                    FragAction(R.id.nav_change_user);
                }
            }
            else if (fragment.NAME.startsWith("FragmentView"))
            {
                // View screens also return to their list; other FragmentView names do nothing on
                // back.
                if (fragment.NAME.equals("FragmentViewOrdonnance"))
                {
                    FragAction(R.id.nav_ordo);
                }
                else if (fragment.NAME.equals("FragmentViewMedicament"))
                {
                    FragAction(R.id.nav_ttt);
                }
                else if (fragment.NAME.equals("FragmentViewPostit"))
                {
                    FragAction(R.id.nav_note);
                }
                else if (fragment.NAME.equals("FragmentViewMedecin"))
                {
                    FragAction(R.id.nav_medecin);
                }
            }
            else if (fragment.NAME.startsWith("FragmentSend"))
            {
                if (fragment.NAME.equals("FragmentSendOrdonnance"))
                {
                    FragAction(R.id.nav_ordo);
                }
            }
            else
            {
                // Any other screen, such as a list, search or about screen, goes back to the main
                // screen: -1 matches no action code.
                FragAction(-1);
            }
        }
    }

    /*******************************************************************************************************
     *******************************************************************************************************
     * ACTION ON APP
     *******************************************************************************************************
     *******************************************************************************************************/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // The menu item id is used directly as the action code; FragAction also closes the drawer.
        FragAction(id);

        // CLOSE NAV
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void FragAction(int action)
    {
        // Fallback screen when no code matches, e.g. -1; its NAME is not set here.
        fragment = new FragmentMain();

        if (action == R.id.nav_scan) {
            fragment = new FragmentSearchMedicamentN();
            fragment.NAME = "FragmentSearchMedicamentN";
        } else if (action == R.id.nav_ttt) {
            fragment = new FragmentListMedicament();
            fragment.NAME = "FragmentListMedicament";
        } else if (action == R.id.nav_ordo) {
            fragment = new FragmentListOrdonnance();
            fragment.NAME = "FragmentListOrdonnance";
        } else if (action == R.id.nav_note) {
            fragment = new FragmentListPostit();
            fragment.NAME = "FragmentListPostit";
        } else if (action == R.id.nav_medecin) {
            fragment = new FragmentListMedecin();
            fragment.NAME = "FragmentListMedecin";
        } else if (action == R.id.nav_pharmacie) {
            fragment = new FragmentListPharmacie();
            fragment.NAME = "FragmentListPharmacie";
        } else if (action == R.id.nav_about) {
            fragment = new FragmentAbout();
            fragment.NAME = "FragmentAbout";
        } else if (action == R.id.nav_new_user) {

            // Clears the stored profile before reloading, so ReloadPatient builds an empty Patient
            // and the edit screen opens on a new profile.
            SharedPreferences.Editor EDITOR = Prefs.edit();
            EDITOR.putString("Profile", "-1");
            EDITOR.commit();

            ReloadPatient();

            fragment = new FragmentEditProfile();
            fragment.NAME = "FragmentEditProfile";
        } else if (action == R.id.nav_change_user) {
            fragment = new FragmentListProfile();
            fragment.NAME = "FragmentListProfile";
        } else if (action == R.id.nav_edit_user) {
            fragment = new FragmentEditProfile();
            fragment.NAME = "FragmentEditProfile";
        } else if (action == R.id.nav_pathologie) {
            fragment = new FragmentListPathologie();
            fragment.NAME = "FragmentListPathologie";
        } else if (action == R.id.nav_allergie) {
            fragment = new FragmentListAllergie();
            fragment.NAME = "FragmentListAllergie";
        }
        // INVISIBLE
        else if (action == -83) {
            // Negative codes are for screens without a menu entry, opened by other screens through
            // the communicator; Android resource ids are positive, so they cannot clash with menu
            // ids.
            fragment = new FragmentViewMedecin();
            fragment.NAME = "FragmentViewMedecin";
        }
        else if (action == -84) {
                fragment = new FragmentViewPostit();
                fragment.NAME = "FragmentViewPostit";
        }
        else if (action == -85) {
            fragment = new FragmentViewMedicament();
            fragment.NAME = "FragmentViewMedicament";
        }
        else if (action == -86) {
            fragment = new FragmentScanMedicament();
            fragment.NAME = "FragmentScanMedicament";
        }
        else if (action == -87) {
            fragment = new FragmentSendOrdonnance();
            fragment.NAME = "FragmentSendOrdonnance";
        }
        else if (action == -88) {
            fragment = new FragmentViewOrdonnance();
            fragment.NAME = "FragmentViewOrdonnance";
        }
        else if (action == -89) {
            fragment = new FragmentSearchAllergie();
            fragment.NAME = "FragmentSearchAllergie";
        }
        else if (action == -90) {
            fragment = new FragmentSearchPathologie();
            fragment.NAME = "FragmentSearchPathologie";
        }
        else if (action == -91) {
            fragment = new FragmentEditAllergie();
            fragment.NAME = "FragmentEditAllergie";
        }
        else if (action == -92) {
            fragment = new FragmentEditPathologie();
            fragment.NAME = "FragmentEditPathologie";
        }
        else if (action == -93) {
            fragment = new FragmentInterMedicament();
            fragment.NAME = "FragmentInterMedicament";
        }
        else if (action == -94) {
            fragment = new FragmentEditMedicament();
            fragment.NAME = "FragmentEditMedicament";
        }
        else if (action == -95) {
            fragment = new FragmentEditPostit();
            fragment.NAME = "FragmentEditPostit";
        }
        else if (action == -96) {
            fragment = new FragmentEditOrdonnance();
            fragment.NAME = "FragmentEditOrdonnance";
        }
        else if (action == -97) {
            fragment = new FragmentEditMedecin();
            fragment.NAME = "FragmentEditMedecin";
        }
        else if (action == -98) {
            fragment = new FragmentEditPharmacie();
            fragment.NAME = "FragmentEditPharmacie";
        }
        else if (action == -99) {
            fragment = new FragmentMAJ();
            fragment.NAME = "FragmentMAJ";
        }

        // Every new screen gets the same inputs before it is attached.
        fragment.setFragmentCommunicator(this);
        fragment.setContext(this);
        fragment.setDataBase(db);
        fragment.setPatient(PATIENT);
        fragment.setPath(Tools.ProfilePath,Tools.ImgPath);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Replaces whatever is in the container; nothing is added to the back stack, so back is
        // handled only by onBackPressed.
        fragmentManager.beginTransaction()
                .replace(R.id.FragmentPlace, fragment)
                .commit();

        // CLOSE NAV
        DrawerLayout drawer = findViewById( R.id.drawer_layout );
        drawer.closeDrawer( GravityCompat.START );

        // UPDATE NAV HEADER
        AffichagePatient();
    }

    /**
     * The field is set at construction and by every FragAction, so it always refers to a screen
     * here.
     */
    @Override
    public void FragData(String data[][])
    {
        // SEND DATA TO NEW FRAGMENT
        // Callers pass data right after FragAction so it reaches the newly created screen.
        fragment.setFragmentData(data);
    }

    @Override
    public void FragRetData(String data[][])
    {
        // GET DATA FROM FRAGMENT
        if (fragment != null)
            fragment.setFragmentRetData(data);
    }

    @Override
    public void FragRetObject(Object o)
    {
        // GET DATA FROM FRAGMENT (OBJECT)
        if (fragment != null)
            fragment.setFragmentRetObject(o);
    }



    /*******************************************************************************************************
     *******************************************************************************************************
     * PATIENT AFFICHAGE
     *******************************************************************************************************
     *******************************************************************************************************/

    public void AffichagePatient()
    {
        // A patient whose PATH is "-1" is shown as no selection.
        if ((PATIENT != null) && (rptop != null) && (!PATIENT.PATH.equals("-1")))
        {
            rptop.TVNomPrenom.setText(PATIENT.Nom + " " + PATIENT.Prenom);
            rptop.TVInfos.setText(PATIENT.Age + " ans, " + PATIENT.Taille + " cm, " + PATIENT.Poids + " kg");
            // An empty Img means no photo, so the header image is cleared.
            if (PATIENT.Img.equals(""))
            {
                // DEFAULT
                rptop.img_main.setImageDrawable(null);
            }
            else
            {
                // Photo size is 70% of the header's measured width, e.g. 300 px gives 210 px.
                int w = (int)(rptop.getMeasuredWidth()*0.7);

                rptop.img_main.setImageBitmap(PATIENT.getRoundBitmap(w));
            }
        }
        else if (rptop != null)
        {
            // Prompt to pick or create a profile.
            rptop.TVNomPrenom.setText("Veuillez choisir");
            rptop.TVInfos.setText("ou créer un profile");
            rptop.img_main.setImageDrawable(null);
        }
    }

    /*******************************************************************************************************
     *******************************************************************************************************
     * FRAGMENT COMMUNICATE
     *******************************************************************************************************
     *******************************************************************************************************/

    @Override
    public void ReloadPatient()
    {
        // "-1" is both the default for a missing entry and the value written for a new user.
        String PROFILE = Prefs.getString("Profile", "-1");

        if (!PROFILE.equals("-1"))
        {
            // The stored value is handed to Patient as is.
            PATIENT = new Patient(PROFILE);
            // The screen already shown also gets the new patient, so a profile change reaches it
            // without rebuilding it.
            if (fragment != null)
                fragment.setPatient(PATIENT);
            AffichagePatient();
        }
        else
        {
            PATIENT = new Patient();
            if (fragment != null)
                fragment.setPatient(PATIENT);
            AffichagePatient();
        }
    }

    @Override
    public void ReloadDataBase()
    {
        // Only screens built by later FragAction calls receive the new instance; the current
        // screen keeps the one it was given.
        db = new LADataBase(this);
        db.openDataBase();
    }
}
