/*
 * Home screen of the app: a profile card (acc_main) above round buttons, each of which hands a
 * navigation id to fragmentCommunicator.FragAction. The buttons form two groups that Affichage
 * never shows together: six patient actions in MODE 0 and three user-management actions in MODE 1.
 * Affichage applies the current MODE and fills the card from PATIENT. It runs on onStart, after
 * each tap on the card, and whenever setPatient supplies a new patient.
 */
package ixvitia.mongardeordonnance;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FragmentMain extends LAFragment
{

	final String TAG = "FragmentMain";

	View mainView;

	RoundButtonView acc_ttt;
	RoundButtonView acc_scan;
	RoundButtonView acc_ordo;
	RoundButtonView acc_med;
	RoundButtonView acc_pharma;
	RoundButtonView acc_pit;
	RoundProfileView acc_main;

	RoundButtonView acc_chu;
	RoundButtonView acc_newu;
	RoundButtonView acc_edu;

	/**
	 * Display mode read by Affichage: 0 shows the patient buttons and 1 shows the user buttons.
	 */
	int MODE = 0;

	FileTools FTools;
	SharedPreferences Prefs;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		mainView = inflater.inflate(R.layout.fragment_main, container, false);

		acc_ttt = mainView.findViewById(R.id.acc_ttt);
		acc_scan = mainView.findViewById(R.id.acc_scan);
		acc_ordo = mainView.findViewById(R.id.acc_ordo);
		acc_med = mainView.findViewById(R.id.acc_med);
		acc_pharma = mainView.findViewById(R.id.acc_pharma);
		acc_pit = mainView.findViewById(R.id.acc_pit);
		acc_chu = mainView.findViewById(R.id.acc_chu);
		acc_newu = mainView.findViewById(R.id.acc_newu);
		acc_edu = mainView.findViewById(R.id.acc_edu);

		acc_main = mainView.findViewById(R.id.acc_main);

		acc_ttt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				fragmentCommunicator.FragAction(R.id.nav_ttt);
			}
		});
		acc_scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				fragmentCommunicator.FragAction(R.id.nav_scan);
			}
		});
		acc_ordo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				fragmentCommunicator.FragAction(R.id.nav_ordo);
			}
		});
		acc_med.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				fragmentCommunicator.FragAction(R.id.nav_medecin);
			}
		});
		acc_pharma.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				fragmentCommunicator.FragAction(R.id.nav_pharmacie);
			}
		});
		acc_pit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				fragmentCommunicator.FragAction(R.id.nav_note);
			}
		});

		acc_chu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				fragmentCommunicator.FragAction(R.id.nav_change_user);
			}
		});
		acc_newu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				fragmentCommunicator.FragAction(R.id.nav_new_user);
			}
		});
		acc_edu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				fragmentCommunicator.FragAction(R.id.nav_edit_user);
			}
		});

		acc_main.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Toggles between the two modes: 0 becomes 1, and 1 becomes (1+1)%2 = 0. With no
				// patient selected, Affichage forces it straight back to 1.
				MODE = (MODE + 1) % 2;
				Affichage();
			}
		});

		return mainView;
	}

	@Override
	public void onStart()
	{
		super.onStart();

		Affichage();
	}

	public void Affichage()
	{
		// Views are bound only in onCreateView, so a setPatient call that arrives before inflation
		// just stores the patient and skips the refresh.
		if (acc_ttt != null)
		{
			if (MODE == 0)
			{
				// A PATH of "-1" marks that no profile is selected; the patient buttons are then
				// not shown and the mode falls to 1 instead.
				if (!PATIENT.PATH.equals("-1"))
				{
					acc_ttt.setVisibility(View.VISIBLE);
					acc_scan.setVisibility(View.VISIBLE);
					acc_ordo.setVisibility(View.VISIBLE);
					acc_pharma.setVisibility(View.VISIBLE);
					acc_med.setVisibility(View.VISIBLE);
					acc_pit.setVisibility(View.VISIBLE);

					acc_chu.setVisibility(View.GONE);
					acc_newu.setVisibility(View.GONE);
					acc_edu.setVisibility(View.GONE);
				}
				else
				{
					// The next test is a separate if rather than an else, so this same call goes
					// on to draw mode 1, and a later tap on the card toggles from 1.
					MODE = 1;
				}

			}

			if (MODE == 1)
			{
				acc_ttt.setVisibility(View.GONE);
				acc_scan.setVisibility(View.GONE);
				acc_ordo.setVisibility(View.GONE);
				acc_pharma.setVisibility(View.GONE);
				acc_med.setVisibility(View.GONE);
				acc_pit.setVisibility(View.GONE);

				acc_chu.setVisibility(View.VISIBLE);
				acc_newu.setVisibility(View.VISIBLE);
				acc_edu.setVisibility(View.VISIBLE);
			}

			if (!PATIENT.PATH.equals("-1"))
			{
				acc_main.TVNomPrenom.setText(PATIENT.Nom+" "+PATIENT.Prenom);
				acc_main.TVInfos.setText(PATIENT.Age+" ans, "+PATIENT.Taille+" cm, "+PATIENT.Poids+" kg");
				// The photo is set only when the patient has an image; its size is 70% of the
				// card's measured width, truncated, e.g. 201 px gives 140.
				if (!PATIENT.Img.equals(""))
					acc_main.img_main.setImageBitmap(PATIENT.getRoundBitmap((int) (acc_main.getMeasuredWidth() * 0.7)));
			}
			else
			{
				// Placeholder text asking the user to choose or create a profile.
				acc_main.TVNomPrenom.setText("Veuillez choisir");
				acc_main.TVInfos.setText("ou créer un profile");
			}
		}
	}

	@Override
	public void setPatient(Patient pa)
	{
		PATIENT = pa;

		Affichage();
	}
}
