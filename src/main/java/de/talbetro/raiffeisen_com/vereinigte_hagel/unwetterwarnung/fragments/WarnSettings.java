/*
 * Lists the warn types stored in mDatabase and switches one on or off when it is tapped. A tap
 * flips the row's active state in the adapter right away and asks mConnection to activate or
 * deactivate that warn type. The database is written only when the WarnTypeListener callback
 * reports the change. The fragment has no options menu and only sets the action bar subtitle.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.R;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.MyWarnTypesAdapter;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.UnwetterAlarmFragment;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.WarnType;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.interfaces.UserListCLick;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.interfaces.WarnTypeListener;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.views.Home;

public class WarnSettings extends UnwetterAlarmFragment {

    public static Fragment newInstance(Context context) {
        return new WarnSettings();
    }

    private RecyclerView recList;
    private MyWarnTypesAdapter listAdapter;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(false);

        ((Home) getActivity()).getSupportActionBar().setSubtitle(R.string.myWarnTypes);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_warnsettings, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity().getApplicationContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        // This runs after onCreateView, so getView returns the inflated layout.
        recList = getView().findViewById(R.id.WarnTypeListView);
        recList.setLayoutManager(llm);
        recList.setHasFixedSize(true);

        // The adapter gets the warn types straight from the database and the shared click handler
        // below.
        listAdapter = new MyWarnTypesAdapter(getActivity().getApplicationContext(), mUserListClick, mDatabase.getMyWarnTypes());
        recList.setAdapter(listAdapter);
    }

    UserListCLick mUserListClick = new UserListCLick() {

        @Override
        public boolean onLongClick(View view, int position) {
            return false;
        }

        @Override
        public void onClick(View view, int position) {
            // The position indexes the adapter's current list, which is the list passed in from
            // the database.
            WarnType warnType = listAdapter.getCurrentWarnTypesList().get(position);
            Log.v("[WarnSettings]", "Click: " + warnType.getWarnTypeName());
            // The new state is the opposite of the row's current flag. For example, an active type
            // is deactivated.
            boolean newState = !warnType.isWarnTypeActive();

            if (newState) {
                mConnection.activateWarnType(warnType, mWarnTypeListener);
            } else {
                mConnection.deactivateWarnType(warnType, mWarnTypeListener);
            }

            Log.v("[WarnSettings]", "new State: " + newState);
            // The row is updated before mConnection answers. mDatabase changes only when
            // onWarnTypeStateChanged is called.
            listAdapter.updateActivateState(newState, position);
        }
    };

    WarnTypeListener mWarnTypeListener = new WarnTypeListener() {
        @Override
        public void onWarnTypeStateChanged(WarnType warnType, boolean newState) {
            // Stores the warn type passed back by the callback as it is; newState is not written
            // separately.
            mDatabase.updateWarnType(warnType);
        }
    };
}
