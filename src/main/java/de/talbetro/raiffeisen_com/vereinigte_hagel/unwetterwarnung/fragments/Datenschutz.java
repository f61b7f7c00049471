/*
 * Shows the entries from getDatenschutzList as a vertical RecyclerView list and offers no options
 * menu. onCreate sets the host's action bar subtitle and onCreateView inflates the layout.
 * onActivityCreated, which runs once the view exists, then binds the list to a DatenschutzAdapter.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.R;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.DatenschutzAdapter;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.UnwetterAlarmFragment;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.views.Home;

public class Datenschutz extends UnwetterAlarmFragment {

  private RecyclerView recList;
  private DatenschutzAdapter listAdapter;

  public Datenschutz() {}

  /**
   * Each call returns a new instance with no arguments.
   */
  public static Fragment newInstance(Context context) {
    return new Datenschutz();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(false);

    // The cast requires the host activity to be Home with a support action bar; any other host
    // throws here.
    Home callingActivity = (Home) getActivity();
    callingActivity.getSupportActionBar().setSubtitle(R.string.datenschutz);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // With a null root, the layout is inflated without being attached and takes no layout
    // parameters from the container.
    return inflater.inflate(R.layout.fragment_datenschutz, null);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Create LinearLayoutManager
    LinearLayoutManager llm = new LinearLayoutManager(getActivity().getApplicationContext());
    llm.setOrientation(LinearLayoutManager.VERTICAL);

    // Bind RecyclerView and apply LinerLayoutManager
    recList = getView().findViewById(R.id.DatenschutzListView);
    recList.setLayoutManager(llm);
    // Tells RecyclerView that adapter changes do not alter its own size, so it can skip a
    // relayout.
    recList.setHasFixedSize(true);

    // The list is read from mDatabase once, at this point, and this fragment does not reload it.
    listAdapter = new DatenschutzAdapter(getActivity().getApplicationContext(), mDatabase.getDatenschutzList());
    recList.setAdapter(listAdapter);

  }

}
