/*
 * Installs a prebuilt SQLite database from the app assets and runs lookups against it on
 * background threads. createDataBase copies the asset into the databases folder when the file is
 * missing or when CheckInstall finds that its DBVERSION differs from the asset config.
 * openDataBase fills mydb, which every search reads, so it must run before any Search call. Each
 * Search method starts an AsyncTask and hands the result to fragmentCommunicator in onPostExecute.
 */
package ixvitia.mongardeordonnance;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class LADataBase extends SQLiteOpenHelper {
/*		FIELDS */

    private static final String DATABASE_NAME = "ansm";
    private static final int DATABASE_VERSION = 1;
    /**
     * Static, so the path set by the latest constructor is shared by every instance; this default
     * stays when the package lookup fails.
     */
    private static String DB_PATH = "/data/data/ixvitia.mongardeordonnance/databases/";
    private Context CONTEXT;

    final String TAG = "LADataBase";

    /**
     * Read-only handle set by openDataBase, which CheckInstall also calls; SearchCIP and every
     * search task query through it.
     */
    SQLiteDatabase mydb;

    /**
     * Receiver of every task result; while it is null, the tasks drop their results.
     */
    LAFragentCommunicator fragmentCommunicator;

    /* CONSTRUCTOR */
    public LADataBase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        CONTEXT = context;
        PackageManager m = CONTEXT.getPackageManager();
        String s = CONTEXT.getPackageName();
        // Rebuilds DB_PATH from the package's dataDir, so the copy target and the read-only opens
        // all point at dataDir + "/databases/ansm".
        try {
            PackageInfo p = m.getPackageInfo(s, 0);
            s = p.applicationInfo.dataDir;
            DB_PATH = s + "/databases/";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Because of the short-circuit, CheckInstall runs only when the file already opens, and in
     * that case it leaves mydb open on that file.
     */
    public void createDataBase() throws IOException {
        boolean dbExist = checkDataBase();

        if (!dbExist || !CheckInstall()) {
            // Lets the helper create the database file, and with it the databases folder, before
            // copyDataBase writes over it.
            this.getReadableDatabase();

            try {
                copyDataBase();

            } catch (IOException e) {
                throw new IOException("Error copying database", e);
            }
        }
    }

    /**
     * Reports whether the file opens at all: a missing or unreadable file raises SQLiteException,
     * which is swallowed and gives false. The test handle is closed at once.
     */
    private boolean checkDataBase() {
        SQLiteDatabase checkDB = null;

        try
        {
            checkDB = SQLiteDatabase.openDatabase(DB_PATH+DATABASE_NAME, null, SQLiteDatabase.OPEN_READONLY);
        }
        catch (SQLiteException e) { }

        if(checkDB != null){
            checkDB.close();
        }
        return checkDB != null;
    }
    /**
     * Streams the asset sqlite/ansm.db into DB_PATH + "ansm" in 1024-byte chunks, replacing any
     * existing file; read returns -1 at the end, which ends the loop.
     */
    private void copyDataBase() throws IOException {

        InputStream myInput = CONTEXT.getAssets().open("sqlite/"+DATABASE_NAME + ".db");

        String outFileName = DB_PATH + DATABASE_NAME;

        OutputStream myOutput = new FileOutputStream(outFileName);

        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer))>0){
            myOutput.write(buffer, 0, length);
        }

        myOutput.flush();
        myOutput.close();
        myInput.close();
    }
    /**
     * mydb is null until this runs, so every task and SearchCIP depend on it having been called.
     */
    public void openDataBase() throws SQLException {
        mydb = SQLiteDatabase.openDatabase(DB_PATH + DATABASE_NAME, null, SQLiteDatabase.OPEN_READONLY);
    }

    @Override
    public synchronized void close() {
        if(mydb != null)
            mydb.close();
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) { }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }

    /**
     * Compares the DBVERSION in the installed CONFIG table with the one in the asset text file
     * db/CONFIG.db, whose lines are NAME;VALUE. For example, CONFIG holding "3" and an asset line
     * "dbversion;4" gives false, and createDataBase then recopies. Any exception, such as a
     * missing row, a non-numeric value or a missing asset, also gives false.
     */
    public boolean CheckInstall() {
        boolean InstallOK = false;
        try {
            this.openDataBase();
            // Checks that the CONFIG table exists first, since querying a missing table would
            // throw; without the table the install counts as outdated.
            Cursor c = mydb.rawQuery("SELECT name FROM sqlite_master  WHERE type='table' AND name='CONFIG'", null);
            if (c.getCount() > 0) {
                c.close();
                c = mydb.rawQuery("SELECT CFG_VALUE FROM CONFIG WHERE CFG_NAME = 'DBVERSION'", null);
                c.moveToFirst();
                int RealVersion = Integer.parseInt(c.getString(0));
                c.close();
                int TheoVersion = 0;
                BufferedReader br = new BufferedReader(new InputStreamReader((CONTEXT.getAssets().open("db/CONFIG.db"))));
                String LineR;
                // Names are compared case-insensitively and the last DBVERSION line wins; with no
                // such line TheoVersion stays 0.
                while ((LineR = br.readLine()) != null) {
                    String[] data = LineR.split(";");
                    if (data.length >= 2) {
                        if (data[0].toUpperCase().equals("DBVERSION")) {
                            TheoVersion = Integer.parseInt(data[1]);
                        }
                    }
                }
                br.close();
                if (TheoVersion == RealVersion) {
                    InstallOK = true;
                }
            }
            else {
                c.close();
            }
        }
        catch (Exception e) {
            InstallOK = false;
        }
        return InstallOK;
    }

    /**
     * Matches the code against both code columns and returns the cursor moved to its first row, if
     * there is one; the caller owns the cursor and must close it.
     */
    public Cursor SearchCIP(String cip) {
        Cursor c = mydb.rawQuery("SELECT * FROM PRODUIT WHERE PRD_CODECIP7 = ? OR PRD_CODECIP13 = ?", new String[] {cip, cip});
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }
/*		FRAGMENT COMMUNICATION */

    public void setFragmentCommunicator(LAFragentCommunicator fc) {
        fragmentCommunicator = fc;
    }

/*		FRAGMENT REQUEST */

    // *** SPECIALITE *** //
    public void SearchSpecialite() {
        new SearchSpecialiteTask().execute();
    }

    // *** MEDICAMENT *** //
    public void SearchMedicament(String cip) {
        new SearchMedicamentTask().execute(cip);
    }

    // *** HYPERSENSIBILITE *** //
    public void SearchHypersensibilite(String search) {
        new SearchHypersensibiliteTask().execute(search);
    }

    // *** PATHOLOGIE *** //
    public void SearchPathologie(String search) {
        new SearchPathologieTask().execute(search);
    }

    // *** INTERACTION *** //
    public void InteractionMedicamentMedicament(Medicament medicament, Patient patient) {
        new SearchInteractionTask().execute(medicament, patient);
    }
    /**
     * Returns a new array one row longer with n appended. Old rows copy only their first n.length
     * columns, so n must be as wide as the existing rows. An empty ar gives {n}, and a 2x3 array
     * plus a 3-element row gives 3x3.
     */
    public String[][] addLine(String[][] ar, String[] n) {
        String[][] arb;
        if (ar.length >= 1 && !ar[0].equals("")) {
            arb = new String[ar.length+1][n.length];
            for (int i = 0; i < ar.length; i++) {
                for (int j = 0; j < n.length; j++) {
                    arb[i][j] = ar[i][j];
                }
            }
            for (int i = 0; i < n.length; i++) {
                arb[arb.length-1][i] = n[i];
            }
        }
        else {
            arb = new String[1][n.length];
            for (int i = 0; i < n.length; i++) {
                arb[0][i] = n[i];
            }
        }
        return arb;
    }
    /**
     * Appends n to a copy of ar. An empty array, or one whose first element is "", counts as
     * empty, so {""} plus "x" gives {"x"} while {"a"} plus "x" gives {"a","x"}.
     */
    public String[] addLine(String[] ar, String n) {
        String[] arb;
        if (ar.length >= 1 && !ar[0].equals("")) {
            arb = new String[ar.length+1];
            for (int i = 0; i < ar.length; i++) {
                arb[i] = ar[i];
            }
            arb[arb.length-1] = n;
        }
        else {
            arb = new String[1];
            arb[0] = n;
        }
        return arb;
    }
    /**
     * Like addLine, but returns ar itself when n is already present, so repeated calls build a
     * list without duplicates: {"A","B"} plus "A" returns the same array, and plus "C" returns
     * {"A","B","C"}.
     */
    public String[] addLineAD (String[] ar, String n) {
        String[] arb;
        if (ar.length >= 1) {
            for (int i = 0; i < ar.length; i++) {
                if (ar[i].equals(n)) {
                    return ar;
                }
            }
            if (!ar[0].equals("")) {
                arb = new String[ar.length + 1];
                for (int i = 0; i < ar.length; i++) {
                    arb[i] = ar[i];
                }
                arb[arb.length - 1] = n;
            } else {
                arb = new String[1];
                arb[0] = n;
            }
        }
        else {
            arb = new String[1];
            arb[0] = n;
        }
        return arb;
    }
    /**
     * Lists interactions between one medicine and the patient's treatment. It first gathers,
     * without duplicates, the CIM_ID classes of every patient medicine with PRD_TYPE "C". Then,
     * for each class of the tested medicine, it looks up thesaurus pairs with each gathered class
     * in either column order. A tested class X and a patient class Y match a row stored as (X,Y)
     * or as (Y,X).
     */
    private class SearchInteractionTask extends AsyncTask<Object, String, String[][]> {
        @Override
        protected String[][] doInBackground(Object... params) {
            Medicament medicament = (Medicament)params[0];

            Patient patient = (Patient)params[1];

            // Starts with zero rows, so when the patient has no matching medicines or no pair is
            // found, an empty array is delivered through FragData.
            String[][] result = new String[0][3];

            String[] CIM_ID = new String[0];

            for (int i = 0; i < patient.Medicaments.length; i++) {
                if (patient.Medicaments[i].PRD_TYPE.equals("C")) {
                    Cursor cursorCIM_ID = mydb.rawQuery("SELECT CIM_ID FROM PRD_ASSO_CIM WHERE PRD_ID = '" + patient.Medicaments[i].PRD_ID + "'", null);
                    if (cursorCIM_ID.moveToFirst()) {
                        do {
                            CIM_ID = addLineAD(CIM_ID, cursorCIM_ID.getString(cursorCIM_ID.getColumnIndex("CIM_ID")));
                        } while (cursorCIM_ID.moveToNext());
                    }
                    cursorCIM_ID.close();
                }
            }

            Cursor cursorCIM_ID = mydb.rawQuery("SELECT CIM_ID FROM PRD_ASSO_CIM WHERE PRD_ID = '" + medicament.PRD_ID + "'", null);
            if ((cursorCIM_ID.moveToFirst()) && (cursorCIM_ID.getCount() > 0)) {
                do {
                    for (int i = 0; i < CIM_ID.length; i++) {
                        Cursor cursorALERT_NIV = mydb.rawQuery("SELECT ALERT_NIV FROM CIM_ASSO_CIM_THESAURUS WHERE (CIM_ID1 = '" + cursorCIM_ID.getString(cursorCIM_ID.getColumnIndex("CIM_ID")) + "' AND CIM_ID2 = '" + CIM_ID[i] + "') OR (CIM_ID2 = '" + cursorCIM_ID.getString(cursorCIM_ID.getColumnIndex("CIM_ID")) + "' AND CIM_ID1 = '" + CIM_ID[i] + "')", null);
                        if ((cursorALERT_NIV.getCount() > 0) && cursorALERT_NIV.moveToFirst()) {
                            do {
                                // alert level, then label of the searched class, then label of the patient's class
                                String[] r = new String[3];
                                r[0] = cursorALERT_NIV.getString(cursorALERT_NIV.getColumnIndex("ALERT_NIV"));

                                Cursor cursorCIM_LIBELLE = mydb.rawQuery("SELECT CIM_LIB FROM CLASSEIM_THESAURUS WHERE CIM_ID = '" + cursorCIM_ID.getString(cursorCIM_ID.getColumnIndex("CIM_ID")) + "'", null);
                                // A label missing from CLASSEIM_THESAURUS leaves its slot in the
                                // row null.
                                if (cursorCIM_LIBELLE.moveToFirst() && cursorCIM_LIBELLE.getCount() > 0) {
                                    r[1] = cursorCIM_LIBELLE.getString(cursorCIM_LIBELLE.getColumnIndex("CIM_LIB")).toUpperCase();
                                }
                                cursorCIM_LIBELLE.close();

                                cursorCIM_LIBELLE = mydb.rawQuery("SELECT CIM_LIB FROM CLASSEIM_THESAURUS WHERE CIM_ID = '" + CIM_ID[i] + "'", null);
                                if (cursorCIM_LIBELLE.moveToFirst() && cursorCIM_LIBELLE.getCount() > 0) {
                                    r[2] = cursorCIM_LIBELLE.getString(cursorCIM_LIBELLE.getColumnIndex("CIM_LIB")).toUpperCase();
                                }
                                cursorCIM_LIBELLE.close();

                                result = addLine(result, r);
                            } while (cursorALERT_NIV.moveToNext());
                        }
                        cursorALERT_NIV.close();
                    }

                } while (cursorCIM_ID.moveToNext());
            }
            cursorCIM_ID.close();
            return result;

        }

        @Override
        protected void onPostExecute(String[][] r) {
            if(fragmentCommunicator != null)
                fragmentCommunicator.FragData(r);
            super.onPostExecute(r);
        }
    }
    /**
     * Loads every SPE_LIBELLE from spe, in cursor order, into an array sized by the row count; the
     * task takes no search text.
     */
    private class SearchSpecialiteTask extends AsyncTask<String, String, String[]> {
        @Override
        protected String[] doInBackground(String... params) {
            String[] m = null;
            Cursor c = mydb.rawQuery("SELECT SPE_LIBELLE FROM spe",null);
            if (c != null) {
                m = new String[c.getCount()];
                int i = 0;
                if (c.moveToFirst()) {
                    do {
                        m[i] = c.getString(c.getColumnIndex("SPE_LIBELLE"));
                        i++;
                    } while (c.moveToNext());
                }
                c.close();
            }
            return m;
        }

        @Override
        protected void onPostExecute(String[] m) {
            if(fragmentCommunicator != null)
                fragmentCommunicator.FragRetObject(m);
            super.onPostExecute(m);
        }
    }
    private class SearchHypersensibiliteTask extends AsyncTask<String, String, Hypersensibilite[]> {
        @Override
        protected Hypersensibilite[] doInBackground(String... params) {
            // Same wildcards as the medicine search by name.
            String search = params[0].trim().replace("*", "%").replace(" ", "%").replace("+", "%");
            // A prefix match: the trailing % lets the label continue, so "anti inf" becomes
            // "anti%inf%". Trimming first keeps trailing spaces from adding extra %. SQLite's LIKE
            // ignores ASCII case by default.
            Cursor c = mydb.rawQuery("SELECT CAL_ID, CAL_LIBELLE FROM CLASSE_ALLERGIE WHERE CAL_LIBELLE LIKE ?", new String[] {search + "%"});
            // Sized from the row count before iterating, and moveToNext from the initial position
            // visits each row once; CAL_COMMENT keeps the constructor's empty value.
            Hypersensibilite[] h = new Hypersensibilite[c.getCount()];
            int i = 0;
            while (c.moveToNext()) {
                h[i] = new Hypersensibilite();
                h[i].CAL_ID = c.getString(0);
                h[i].CAL_LIBELLE = c.getString(1);
                i++;
            }
            c.close();
            return h;
        }

        @Override
        protected void onPostExecute(Hypersensibilite[] h) {
            if(fragmentCommunicator != null)
                fragmentCommunicator.FragRetObject(h);
            super.onPostExecute(h);
        }
    }
    private class SearchPathologieTask extends AsyncTask<String, String, Pathologie[]> {
        @Override
        protected Pathologie[] doInBackground(String... params) {
            String search = params[0].trim().replace("*", "%").replace(" ", "%").replace("+", "%");
            Cursor c = mydb.rawQuery("SELECT ETP_ID, ETP_INTITULE FROM ETAT_PATHOLOGIQUE WHERE ETP_INTITULE LIKE ?", new String[] {search + "%"});
            Pathologie[] p = new Pathologie[c.getCount()];
            int i = 0;
            while (c.moveToNext()) {
                p[i] = new Pathologie();
                p[i].ETP_ID = c.getString(0);
                p[i].ETP_INTITULE = c.getString(1);
                i++;
            }
            c.close();
            return p;
        }

        @Override
        protected void onPostExecute(Pathologie[] p) {
            if(fragmentCommunicator != null)
                fragmentCommunicator.FragRetObject(p);
            super.onPostExecute(p);
        }
    }
    /**
     * Chooses a code lookup or a name search from the shape of the input and returns the matching
     * PRODUIT rows as Medicament objects with upper-cased labels.
     */
    private class SearchMedicamentTask extends AsyncTask<String, String, Medicament[]> {
        @Override
        protected Medicament[] doInBackground(String... params) {
            Medicament[] m = null;
            Cursor c = null;
            int i = 0;

            params[0] = params[0].trim();
            // i stays 0, which selects the name search, when the trimmed text is shorter than 7
            // characters or its first 7 characters do not parse as an integer.
            if (params[0].length() >= 7) {
                try {
                    i = Integer.parseInt(params[0].substring(0, Math.min(7, params[0].length())));
                } catch (NumberFormatException e) { }
            }
            if (i != 0) {
                // Lengths 7 and 13 query their own column. Lengths 14 or 15 take the 7 characters
                // after the first 3. Length 16 or more takes both, so "0101234567890123" gives
                // "1234567" and "1234567890123". Lengths 8 to 12 match no branch, c stays null,
                // and null is delivered.
                if (params[0].length() == 7) {
                    c = mydb.rawQuery("SELECT * FROM PRODUIT WHERE PRD_CODECIP7 = ?", new String[] {params[0]});
                } else if (params[0].length() == 13) {
                    c = mydb.rawQuery("SELECT * FROM PRODUIT WHERE PRD_CODECIP13 = ?", new String[] {params[0]});
                } else if (params[0].length() > 13 && params[0].length() < 16) {
                    c = mydb.rawQuery("SELECT * FROM PRODUIT WHERE PRD_CODECIP7 = ?", new String[] {params[0].substring(3, 3 + 7)});
                } else if (params[0].length() >= 16) {
                    String c7 = params[0].substring(3, 3 + 7);
                    String c13 = params[0].substring(3, 3 + 13);
                    c = mydb.rawQuery("SELECT * FROM PRODUIT WHERE PRD_CODECIP7 = ? OR PRD_CODECIP13 = ?", new String[] {c7, c13});
                }
            }
            else {
                String search = params[0].replace("*", "%").replace(" ", "%").replace("+", "%");
                c = mydb.rawQuery("SELECT * FROM PRODUIT WHERE PRD_LIBELLE LIKE ?", new String[] {search + "%"});
            }
            if (c != null) {
                // Sized by the row count so each row fills one slot; FragRetObject receives an
                // empty array when nothing matched.
                m = new Medicament[c.getCount()];
                i = 0;
                if (c.moveToFirst()) {
                    do {
                        m[i] = new Medicament();
                        m[i].PRD_CODECIP13 = c.getString(c.getColumnIndex("PRD_CODECIP13"));
                        m[i].PRD_CODECIP7 = c.getString(c.getColumnIndex("PRD_CODECIP7"));
                        m[i].PRD_ID = c.getString(c.getColumnIndex("PRD_ID"));
                        m[i].PRD_LIBELLE = c.getString(c.getColumnIndex("PRD_LIBELLE")).toUpperCase();
                        m[i].PRD_LIBELLEETIQUETTECOURT = c.getString(c.getColumnIndex("PRD_LIBELLEETIQUETTECOURT")).toUpperCase();
                        m[i].PRD_LIBELLEETIQUETTESUITE = c.getString(c.getColumnIndex("PRD_LIBELLEETIQUETTESUITE")).toUpperCase();
                        i++;
                    } while (c.moveToNext());
                }
                c.close();
            }
            return m;
        }

        @Override
        protected void onPostExecute(Medicament[] m) {
            if(fragmentCommunicator != null)
                fragmentCommunicator.FragRetObject(m);
            super.onPostExecute(m);
        }
    }

}
