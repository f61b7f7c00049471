/*
 * Shows the entries from getImpressumList as a vertical RecyclerView list without an options menu.
 * onCreate sets the host's action bar subtitle and onCreateView inflates the layout.
 * onActivityCreated binds the list to an ImpressumAdapter once the view exists.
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
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.ImpressumAdapter;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.UnwetterAlarmFragment;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.views.Home;

public class Impressum extends UnwetterAlarmFragment {

  private RecyclerView recList;
  private ImpressumAdapter listAdapter;

  public Impressum() {}

  /**
   * Returns a new instance with no arguments on every call.
   */
  public static Fragment newInstance(Context context) {
    return new Impressum();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(false);

    // This needs a Home host that has a support action bar; any other host causes an exception
    // here.
    Home callingActivity = (Home) getActivity();
    callingActivity.getSupportActionBar().setSubtitle(R.string.impressum);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // A null root means the container contributes no layout parameters.
    return inflater.inflate(R.layout.fragment_impressum, null);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Create LinearLayoutManager
    LinearLayoutManager llm = new LinearLayoutManager(getActivity().getApplicationContext());
    llm.setOrientation(LinearLayoutManager.VERTICAL);

    // Bind RecyclerView and apply LinerLayoutManager
    recList = getView().findViewById(R.id.ImpressumListView);
    recList.setLayoutManager(llm);
    // The list's own size does not depend on its items, so RecyclerView can skip a relayout.
    recList.setHasFixedSize(true);

    // The entries are read from mDatabase once, when the view is set up.
    listAdapter = new ImpressumAdapter(getActivity().getApplicationContext(), mDatabase.getImpressumList());
    recList.setAdapter(listAdapter);

  }

}
