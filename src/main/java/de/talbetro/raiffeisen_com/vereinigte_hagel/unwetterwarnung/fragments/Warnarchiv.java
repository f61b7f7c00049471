/*
 * Lists every stored warning from the local database in a RecyclerView and lets the user open,
 * delete one or delete all of them. Loading runs in getAllMessages after the activity exists. Its
 * result replaces warnmeldungen, and setUpList then switches between three mutually exclusive
 * views (no data, loading, list), rebuilds the options menu and installs a fresh ArchivAdapter.
 * loadMapImages fills each row's map picture from the mDevice cache, or requests it through
 * mConnection. mPLZListener later writes the answer into the adapter and the cache. Deletions go
 * to mDatabase first and then to the adapter; delete-all reloads from scratch.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.R;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.ArchivAdapter;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.PLZLocation;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.UnwetterAlarmFragment;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.Warnmeldung;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.interfaces.PLZListener;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.interfaces.UserListCLick;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.views.Home;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.views.showWetterwarnung;

import java.util.ArrayList;

public class Warnarchiv extends UnwetterAlarmFragment{


	private RecyclerView recList;
	private ArchivAdapter listAdapter;
	/**
	 * Starts empty in onCreate, so the first menu build hides delete-all; each load replaces the
	 * whole list with the database result.
	 */
	private ArrayList<Warnmeldung> warnmeldungen;


	/**
	 * No arguments are set because the archive reads everything from the database.
	 */
	public static Fragment newInstance(Context context) {
		return new Warnarchiv();
	}


	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);

		// Without setHasOptionsMenu, onCreateOptionsMenu is never called; the cast requires the
		// host activity to be Home.
		setHasOptionsMenu(true);
		((Home) getActivity()).getSupportActionBar().setSubtitle(R.string.oldWarnungen);

		warnmeldungen = new ArrayList<>();
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.menu_warnarchiv, menu);
		// Before loading the list is empty and the item is removed; setUpList invalidates the
		// menu, so this runs again with the loaded size.
		if (warnmeldungen.size() == 0)
			menu.removeItem(R.id.menu_deleteAllMeldungen);
		super.onCreateOptionsMenu(menu, inflater);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_warnarchiv, null);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case R.id.menu_deleteAllMeldungen:
				deleteAllMsg();
				return true;
			default:
				// False leaves unknown items to other handlers.
				return false;
		}
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		LinearLayoutManager llm = new LinearLayoutManager(getActivity().getApplicationContext());
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		// getView() is non-null here because onActivityCreated runs after onCreateView.
		recList = getView().findViewById(R.id.ArchivListView);
		recList.setLayoutManager(llm);
		recList.setHasFixedSize(true);

		// The database read runs off the main thread; setUpList is called only from onPostExecute.
		new getAllMessages().execute();
	}


	/**
	 * Warnmeldungen anzeigen.
	 */
	private void setUpList() {

		// Exactly one of the three views is visible; the loading view is always hidden here
		// because loading has finished.
		if (warnmeldungen.size() == 0) {
			getView().findViewById(R.id.ArchivNoData).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.ArchivLoadData).setVisibility(View.GONE);
			getView().findViewById(R.id.ArchivListView).setVisibility(View.GONE);
		} else {
			getView().findViewById(R.id.ArchivNoData).setVisibility(View.GONE);
			getView().findViewById(R.id.ArchivLoadData).setVisibility(View.GONE);
			getView().findViewById(R.id.ArchivListView).setVisibility(View.VISIBLE);
		}
		// Invalidating reruns onCreateOptionsMenu so delete-all matches the new size; any
		// exception, such as a null activity after detaching, is only logged.
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				getActivity().invalidateOptionsMenu();
			} else {
				getActivity().supportInvalidateOptionsMenu();
			}
		} catch (Exception e) {
			Log.v("[Warnarchiv]", "Fragment soll null sein? " + e.getMessage());
		}
		// A new adapter is built on every load, so a reload after delete-all drops the old rows
		// entirely.
		listAdapter = new ArchivAdapter(getActivity().getApplicationContext(), mUserListClick, warnmeldungen);
		recList.setAdapter(listAdapter);

		loadMapImages();
	}


	/**
	 * MapImages in Warnmeldungen laden.
	 */
	private void loadMapImages() {

		// Cached images are set synchronously; missing ones are fetched asynchronously and arrive
		// in mPLZListener.onMapsImage.
		for (int i = 0; i < listAdapter.getCurrentWarnmeldungenList().size(); i++) {
			Warnmeldung warnmeldung = listAdapter.getCurrentWarnmeldungenList().get(i);
			PLZLocation plzLocation = warnmeldung.getPLZLocation();
			if (mDevice.hasMapImage(plzLocation)) {
				plzLocation.setGMapImage(mDevice.getMapImage(plzLocation));
				warnmeldung.setPLZLocation(plzLocation);
			} else
				mConnection.getMapsImage(plzLocation, mPLZListener);
		}
	}


	/**
	 * PLZListener
	 * MapsImage aktualisieren.
	 */
	PLZListener mPLZListener = new PLZListener() {

		@Override
		public void onPartnerLogoResult(ArrayList<PLZLocation> plzLocationList) {

		}


		/**
		 * Deviceposition aktualisiert.
		 * @param Lat
		 * @param Lng
		 */
		@Override
		public void newDeviceLocation(double Lat, double Lng) {

		}


		/**
		 * Kartenbild geliefert.
		 * @param mapImage
		 */
		@Override
		public void onMapsImage(byte[] mapImage, PLZLocation plzLocation) {

			// The row is found by location rather than by index, so the image reaches whichever
			// row holds that location when the answer arrives.
			int listPosition = listAdapter.getListPosition(plzLocation);
			listAdapter.updateMapsImage(mapImage, listPosition);

			// Storing the image makes hasMapImage true on the next load, so the same location is
			// not requested again.
			mDevice.saveMapImage(mapImage, plzLocation);
		}


		/**
		 * PLZ gefunden.
		 * @param plzLocationList
		 */
		@Override
		public void onPLZresult(ArrayList<PLZLocation> plzLocationList) {

		}
	};


	/**
	 * UserListCLick
	 * onClick -> showWetterwarnung, onLongClick -> Dialog Nachricht löschen
	 */
	UserListCLick mUserListClick = new UserListCLick() {

		@Override
		public void onClick(View view, final int position) {

			// The item comes from the adapter's current list, so positions stay correct after
			// single removals.
			Warnmeldung warnmeldung = listAdapter.getCurrentWarnmeldungenList().get(position);
			Intent newIntent = new Intent(getActivity(), showWetterwarnung.class);
			// Only the ID is passed; the detail activity must load the warning itself under the
			// key "WarnmeldungID".
			newIntent.putExtra("WarnmeldungID", warnmeldung.getWarnmeldungID());
			startActivity(newIntent);
		}


		@Override
		public boolean onLongClick(View view, final int position) {

			new MaterialDialog.Builder(getActivity()).title(R.string.deleteMessage)
			                                         .content(R.string.deleteMessage_content)
			                                         .positiveText(R.string.delete)
			                                         .negativeText(R.string.cancel)
			                                         .callback(new MaterialDialog.ButtonCallback() {

				                                         @Override
				                                         public void onPositive(MaterialDialog dialog) {

					                                         // The item must be read before removeItem, because
					                                         // afterwards position points at the following row.
					                                         mDatabase.deleteUnwetterwarnung(listAdapter.getCurrentWarnmeldungenList().get(position));
					                                         listAdapter.removeItem(position);
				                                         }
			                                         })
			                                         .show();
			return true;
		}
	};


	/**
	 * Dialog -> Alle Nachrichten löschen.
	 */
	private void deleteAllMsg() {

		new MaterialDialog.Builder(getActivity()).title(R.string.deleteMessages)
		                                         .content(R.string.deleteMessages_content)
		                                         .positiveText(R.string.delete)
		                                         .negativeText(R.string.cancel)
		                                         .callback(new MaterialDialog.ButtonCallback() {

			                                         @Override
			                                         public void onPositive(MaterialDialog dialog) {

				                                         // The cancel comes first so the dialog closes before
				                                         // the reload changes the views.
				                                         dialog.cancel();
				                                         mDatabase.deleteUnwetterwarnungen();
				                                         // The reload shows the loading view, reads the
				                                         // now-empty table, and setUpList then shows the
				                                         // no-data view and removes the delete-all item.
				                                         new getAllMessages().execute();
			                                         }
		                                         })
		                                         .show();
	}


	/**
	 * Alle empfangenen Nachrichten auslesen.
	 */
	class getAllMessages extends AsyncTask<Void, Void, ArrayList<Warnmeldung>> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			// Runs on the main thread before the read, hiding both list and empty notice while
			// loading.
			getView().findViewById(R.id.ArchivNoData).setVisibility(View.GONE);
			getView().findViewById(R.id.ArchivLoadData).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.ArchivListView).setVisibility(View.GONE);
		}


		@Override
		protected ArrayList<Warnmeldung> doInBackground(Void... params) {

			// Only the database is touched here, because this method runs on a background thread.
			return mDatabase.getAllWarnmeldungen();
		}


		@Override
		protected void onPostExecute(ArrayList<Warnmeldung> result) {

			super.onPostExecute(result);
			// The field must be replaced before setUpList, which reads its size and hands it to
			// the new adapter. A load that ends after the view is gone has nothing to show.
			warnmeldungen = result;
			if (getView() != null) setUpList();
		}
	}
}
