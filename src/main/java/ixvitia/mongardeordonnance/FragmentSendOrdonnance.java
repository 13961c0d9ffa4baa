/*
 * Lets the user pick one of the patient's pharmacies and e-mail it, attaching either a stored
 * prescription image or a note image. setPatient filters the patient's pharmacies into PHARMA, and
 * setFragmentData records which prescription or note to send. Affichage fills the list only when
 * the view, a usable patient and at least one pharmacy are all present, so it is called from each
 * of these points. A row click builds a plain-text ACTION_SEND intent addressed to that pharmacy
 * and hands it to the system chooser.
 */
package ixvitia.mongardeordonnance;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

public class FragmentSendOrdonnance extends LAFragment {

    Button buttonNew;
    View mainView;
    final String TAG ="FragmentSendOrdonnance";
    /**
     * Starts empty so that Affichage and getCount work before a patient is set.
     */
    Pharmacie[] PHARMA = new Pharmacie[0];
    ListView listView;
    /**
     * Index into PATIENT.Ordonnances, held as text. Empty means no prescription has been chosen.
     */
    String ORDONUM="";
    /**
     * Index into PATIENT.PostIts, held as text. It is only used when ORDONUM is empty.
     */
    String PITNUM = "";
    SharedPreferences Prefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mainView = inflater.inflate(R.layout.fragment_send_ordonnance, container, false);

        listView = mainView.findViewById(R.id.listView);

        Affichage();

        return mainView;
    }

    public void sendMail(int id)
    {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{PHARMA[id].PHAR_MAIL});

        File image = null;

        // A set ORDONUM wins over PITNUM. With neither set, the mail goes out with no attachment.
        if (!ORDONUM.equals(""))
        {
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Ordonnance " + PATIENT.Nom + " " + PATIENT.Prenom);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Bonjour,\nci-joint mon ordonnance.\n\nCordialement\n\n"+"---\n\n"+"Envoyé depuis l'application MonGardeOrdonnance");
            // ORDONUM must parse as an index within PATIENT.Ordonnances, otherwise parseInt or the
            // array access throws.
            image = new File(Environment.getExternalStorageDirectory().toString()+ "/MonGardeOrdonnance/Images/"+PATIENT.Ordonnances[Integer.parseInt(ORDONUM)].ORDO_IMG);
        }
        else
        {
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Message de " + PATIENT.Nom + " " + PATIENT.Prenom);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Bonjour,\nBonne réception.\n\nCordialement\n\n"+"---\n\n"+"Envoyé depuis l'application MonGardeOrdonnance");

            if (!PITNUM.equals(""))
            {
                // PITNUM has the same rule, checked against PATIENT.PostIts.
                image = new File(Environment.getExternalStorageDirectory().toString() + "/MonGardeOrdonnance/Images/" + PATIENT.PostIts[Integer.parseInt(PITNUM)].PIT_IMG );
            }
        }

        // Attach an image only when there is one to send
        if (image != null)
        {
            // The attachment is a file URI built from the external storage path. Whether the file
            // exists is not checked here.
            Uri uri = Uri.fromFile(image);
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
        }

        // The chooser lets the user pick the mail app, and nothing is sent until they do.
        startActivity(Intent.createChooser(emailIntent, "Envoyer."));
    }

    public void Affichage()
    {
        // If any piece is missing the list is left as it was. With no eligible pharmacy, no
        // adapter is ever set.
        if (mainView != null && PATIENT !=null && !(PATIENT.PATH.equals("-1")) && PHARMA.length > 0)
        {
            PharmaAdapter adapter = new PharmaAdapter();
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void setPatient(Patient pa)
    {
        PATIENT = pa;

        if (PATIENT.PATH.equals("-1"))
        {
            fragmentCommunicator.FragAction(R.id.nav_change_user);
        }
        else
        {
            // Keep only the enabled pharmacies with a usable e-mail address
            int NB = 0;
            // The count comes first so PHARMA is sized exactly, then it is filled in the same
            // order. Say there are four pharmacies and only the first and third are "O" with an
            // address containing "@". PHARMA then holds copies of those two at positions 0 and 1.
            for (int i=0;i<PATIENT.Pharmacies.length;i++)
            {
                // PHAR_OK must equal "O" exactly, since equals is case-sensitive.
                if (PATIENT.Pharmacies[i].PHAR_OK.equals("O") && !PATIENT.Pharmacies[i].PHAR_MAIL.equals("") && PATIENT.Pharmacies[i].PHAR_MAIL.contains("@"))
                    NB++;
            }
            PHARMA = new Pharmacie[NB];
            int j=0;
            for (int i=0;i<PATIENT.Pharmacies.length;i++)
            {
                if (PATIENT.Pharmacies[i].PHAR_OK.equals("O") && !PATIENT.Pharmacies[i].PHAR_MAIL.equals("") && PATIENT.Pharmacies[i].PHAR_MAIL.contains("@"))
                {
                    PHARMA[j] = new Pharmacie(PATIENT.Pharmacies[i]);
                    j++;
                }

            }

            Affichage();
        }
    }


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
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    public void setFragmentData(String[][] data)
    {
        if (data.length == 1)
        {
            if (data[0].length == 2 && data[0][0].equals("ORDONUM"))
            {
                ORDONUM = data[0][1];

                // "-1" sends the host to the prescription screen instead of redrawing the list.
                if (ORDONUM.equals("-1"))
                    fragmentCommunicator.FragAction(R.id.nav_ordo);
                else
                   Affichage();
            }
            else if  (data[0].length == 2 && data[0][0].equals("PITNUM"))
            {
                PITNUM = data[0][1];
                // "-1" here sends the host to the note screen instead.
                if (PITNUM.equals("-1"))
                    fragmentCommunicator.FragAction(R.id.nav_note);
                else
                    Affichage();
            }
        }
    }

    public class PharmaAdapter extends BaseAdapter
    {
        private LayoutInflater mInflater;

        TextView label_nom;

        ImageView imageView;

        public PharmaAdapter()
        {
            mInflater = (LayoutInflater)CONTEXT.getSystemService(CONTEXT.LAYOUT_INFLATER_SERVICE);
        }

        public Object getItem(int position)
        {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public int getCount()
        {
            return PHARMA.length;
        }

        public View getView(final int position, View convertView, ViewGroup parent)
        {
            View view;

            view = mInflater.inflate(R.layout.item_pharma, null);
            label_nom = view.findViewById(R.id.textViewNom);
            imageView = view.findViewById(R.id.imageView);

            label_nom.setText(PHARMA[position].PHAR_NOM);

            // The icon target is half the name's line height, so the drawable is shrunk by powers
            // of two until it is near that size.
            int maxsize = label_nom.getLineHeight()/2;
            imageView.setImageBitmap(decodeSampledBitmapFromResource(getResources(), R.drawable.pharmacie, maxsize));

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is the PHARMA index that sendMail uses to pick the address.
                    sendMail(position);
                }
            });

            return view;

        }

    }
}
