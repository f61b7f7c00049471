/*
 * Shows the device's secure ID and lets the user report it through mConnection.sendServiceID. The
 * ServiceListener answers with a snackbar, and a failure snackbar offers a retry action that sends
 * the report again. The home arrow closes the screen.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.views;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.R;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.UnwetterAlarm;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.interfaces.ServiceListener;

public class SupportScreen extends UnwetterAlarm {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        mToolbar = findViewById(R.id.app_toolbar);
        mToolbar.setTitle(getString(R.string.app_name));
        mToolbar.setSubtitle(R.string.support);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView t = findViewById(R.id.textSupportID);
        t.setText(mDevice.getDeviceSecureID());
    }

    /**
     * Button handler. The view argument is not read, so the retry can pass whatever view currently
     * has focus, even none.
     */
    public void reportID(View v) {
        mConnection.sendServiceID(mServiceListener);
    }

    final ServiceListener mServiceListener = new ServiceListener() {
        @Override
        public void onServiceIDreported() {
            // The snackbar attaches to the screen's content view, which exists whether or not a
            // view holds focus.
            Snackbar.make(findViewById(android.R.id.content), R.string.support_send_success, Snackbar.LENGTH_LONG).show();
        }

        @Override
        public void onReportedFailed() {
            // The retry action reports again through the same listener, so repeated failures keep
            // offering retry.
            Snackbar.make(findViewById(android.R.id.content), R.string.support_send_failed, Snackbar.LENGTH_LONG).setAction(R.string.retry, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportID(getCurrentFocus());
                }
            }).show();
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }

        // Returns false even after handling home, so the menu event is reported as not consumed.
        return false;
    }
}
