/*
 * Shows the entries from getFAQList as a vertical RecyclerView list, and adds an options menu
 * whose item opens SupportScreen. onCreate enables that menu and sets the host's action bar
 * subtitle. onActivityCreated binds the list to an FAQAdapter once the view exists.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.R;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.FAQAdapter;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.UnwetterAlarmFragment;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.views.Home;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.views.SupportScreen;

public class FAQ extends UnwetterAlarmFragment {

  private RecyclerView recList;
  private FAQAdapter listAdapter;

  public FAQ() {}

  /**
   * Each call returns a new instance with no arguments.
   */
  public static Fragment newInstance(Context context) {
    return new FAQ();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);

    // The cast requires the host activity to be Home with a support action bar; any other host
    // throws here.
    Home callingActivity = (Home) getActivity();
    callingActivity.getSupportActionBar().setSubtitle(R.string.faq);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Adds the menu_faq items to the host's menu; this only happens because
    // setHasOptionsMenu(true) was called in onCreate.
    inflater.inflate(R.menu.menu_faq, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflated with a null root, so the container supplies no layout parameters.
    return inflater.inflate(R.layout.fragment_faq, null);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Returns true only for menu_showSupportScreen. Any other item returns false so that other
    // handlers can still act on it.
    switch (item.getItemId()) {
      case R.id.menu_showSupportScreen:
        startActivity(new Intent(getActivity(), SupportScreen.class));

        return true;

      default: return false;
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Create LinearLayoutManager
    LinearLayoutManager llm = new LinearLayoutManager(getActivity().getApplicationContext());
    llm.setOrientation(LinearLayoutManager.VERTICAL);

    // Bind RecyclerView and apply LinerLayoutManager
    recList = getView().findViewById(R.id.FAQnListView);
    recList.setLayoutManager(llm);
    // Item changes do not resize the RecyclerView itself, which lets it skip a relayout.
    recList.setHasFixedSize(true);

    // The list is fetched from mDatabase once, when the view is set up.
    listAdapter = new FAQAdapter(getActivity().getApplicationContext(), mDatabase.getFAQList());
    recList.setAdapter(listAdapter);

  }

}
