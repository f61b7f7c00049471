/*
 * A base fragment whose onCreate builds Device, Connection, Database and User helpers on the host
 * activity's application context and keeps them in protected fields for subclasses. The other
 * overrides only log or call the superclass.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.handlers.Connection;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.handlers.Database;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.handlers.Device;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.handlers.User;

public class UnwetterAlarmFragment extends Fragment {

    protected Device mDevice;
    protected Connection mConnection;
    protected Database mDatabase;
    protected User mUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("[UnwetterAlarmFragment]", "onCreate()");
        // getActivity() is usable here because onCreate runs after the fragment is attached. The
        // application context is not tied to the activity's lifetime.
        mDevice = new Device(getActivity().getApplicationContext());
        mConnection = new Connection(getActivity().getApplicationContext());
        mDatabase = new Database(getActivity().getApplicationContext());
        mUser = new User(getActivity().getApplicationContext());

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        Log.v("[UnwetterAlarmFragment]", "onDestroy()");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
