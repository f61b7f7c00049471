/*
 * Displays one stored weather warning, chosen by the WarnmeldungID extra, and cancels the
 * notification with the same id. The warning's PLZ location fills the subtitle, and its text,
 * headline and validity period fill the views. The DWD card for the location's region is requested
 * through mConnection only while the current time lies inside the warning's period, and
 * mDWDCardListener puts the returned bitmap into the card view. In landscape, one of two partner
 * blocks is shown, depending on whether the card is visible.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.views;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.R;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.PLZLocation;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.UnwetterAlarm;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.Warnmeldung;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.enums.DWDCardRegions;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.interfaces.DWDCardListener;

import java.text.SimpleDateFormat;
import java.util.Date;

public class showWetterwarnung extends UnwetterAlarm {

    /**
     * Warning loaded in onCreate, together with its PLZ location below; showDWDCard reads the
     * location's region from it.
     */
    private Warnmeldung currWarnmeldung;
    private PLZLocation currPLZLoc;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showwetterwarnung);
        //ActionBar und Toolbar
        mToolbar = findViewById(R.id.app_toolbar);
        mToolbar.setTitle(getString(R.string.app_name));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        if (intent == null) {
            Log.v("[showWetterwarnung]", "Intent is null!");
            finish();
            return;
        }
        // -1 is the default for a missing extra, so a missing ID closes the screen; a stored ID of
        // -1 would be rejected the same way.
        if (intent.getIntExtra("WarnmeldungID", -1) == -1) {
            Log.v("[showWetterwarnung]", "WarnmeldungID ist nicht valid!");
            finish();
            return;
        }

        Log.v("[showWetterwarnung]", "Get Warnung from ID: "+intent.getIntExtra("WarnmeldungID", -1));
        // Reads the extra again with the same default; the check above ensures the value is not
        // -1.
        currWarnmeldung = mDatabase.getWarnmeldung(intent.getIntExtra("WarnmeldungID", -1));
        currPLZLoc = currWarnmeldung.getPLZLocation();

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the notification whose id equals this warning's ID.
        mNotificationManager.cancel(currWarnmeldung.getWarnmeldungID());

        getSupportActionBar().setSubtitle(currPLZLoc.getPLZ()+" "+currPLZLoc.getKreis()+" — "+currPLZLoc.getBundesland());
        ((ImageView)findViewById(R.id.partnerImage)).setImageResource(R.drawable.partner00);

        ((TextView)findViewById(R.id.UnwetterText)).setText(currWarnmeldung.getWarnmeldung());
        // An empty headline hides the headline, the period and the divider line. Otherwise the
        // start and end are each formatted as dd.MM.yyyy HH:mm and joined by " bis ".
        if (!currWarnmeldung.getWarnmeldungHeadline().equals("")) {
            ((TextView) findViewById(R.id.UnwetterHeadlineText)).setText(currWarnmeldung.getWarnmeldungHeadline());
            ((TextView)findViewById(R.id.UnwetterTime)).setText(new SimpleDateFormat("dd.MM.yyyy HH:mm").format(currWarnmeldung.getMeldungVon())+" bis "+new SimpleDateFormat("dd.MM.yyyy HH:mm").format(currWarnmeldung.getMeldungBis()));
        } else {
            findViewById(R.id.UnwetterHeadlineText).setVisibility(View.GONE);
            findViewById(R.id.UnwetterTime).setVisibility(View.GONE);
            findViewById(R.id.TrennLine).setVisibility(View.GONE);
        }

        // The card is shown only when the current time lies between the start and end, as
        // isDateBetween decides.
        showDWDCard(isDateBetween(new Date(), currWarnmeldung.getMeldungVon(), currWarnmeldung.getMeldungBis())); //Date() = NOW
    }

    /**
     * Puts the fetched card bitmap into the card view; a failed request leaves that view
     * unchanged.
     */
    DWDCardListener mDWDCardListener = new DWDCardListener() {
        @Override
        public void onGetCard(DWDCardRegions region, Bitmap card) {
            ImageView imageCard = findViewById(R.id.imageCard);
            imageCard.setImageBitmap(card);
        }

        @Override
        public void cardRequestFailed() {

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

    /**
     * visible requests the card for the location's DWD region, and the bitmap arrives later
     * through mDWDCardListener. In landscape the partner-plus-card block replaces the partner-only
     * block, and the reverse happens when the card is hidden. Portrait leaves both blocks
     * untouched.
     */
    private void showDWDCard(boolean visible) {
        if (visible) {
            findViewById(R.id.imageCard).setVisibility(View.VISIBLE);
            mConnection.getDWDCard(currPLZLoc.getDWDRegion(), mDWDCardListener);
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                findViewById(R.id.land_onlypartner).setVisibility(View.GONE);
                findViewById(R.id.land_partnercard).setVisibility(View.VISIBLE);
            }
        } else {
            findViewById(R.id.imageCard).setVisibility(View.GONE);
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                findViewById(R.id.land_onlypartner).setVisibility(View.VISIBLE);
                findViewById(R.id.land_partnercard).setVisibility(View.GONE);
            }
        }
    }

}
