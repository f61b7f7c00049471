package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.receivers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.services.GCMService;

/**
 * Receives the legacy push broadcast and hands it to GCMService while holding a wake lock; the
 * service releases it with completeWakefulIntent.
 */
public class GCMReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName comp = new ComponentName(context.getPackageName(), GCMService.class.getName());
        startWakefulService(context, intent.setComponent(comp));
        setResultCode(Activity.RESULT_OK);
    }
}
