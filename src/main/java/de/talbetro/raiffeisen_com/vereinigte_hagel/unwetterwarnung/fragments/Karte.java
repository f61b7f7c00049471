/*
 * Shows a warning map image and reloads it through mConnection whenever the countdown ends. The
 * region comes from mUser, which is asked with the main PLZ's region; when there is no main PLZ,
 * the DE card is requested instead. From the options menu the user can open a legend dialog or
 * pick a region. Picking a region fades the current image out, shows the progress indicator and
 * then requests the new card. Loading starts in onActivityCreated.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.fragments;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.R;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes.UnwetterAlarmFragment;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.enums.DWDCardRegions;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.exceptions.NoHauptPLZException;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.interfaces.DWDCardListener;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.views.Home;

import java.util.Arrays;
import java.util.HashMap;

public class Karte extends UnwetterAlarmFragment {

  /**
   * Each load restarts the timer, so reloads form a chain: load, wait 60 s, load again. A failed
   * request is tried again after the same 60 s. An answer that arrives after the view is gone ends
   * the chain.
   */
  DWDCardListener mDWDCardListener = new DWDCardListener() {

    @Override
    public void onGetCard(DWDCardRegions region, Bitmap bmp) {

      if (getView() == null) return;
      ImageView imgCard = getView().findViewById(R.id.imageCard);
      imgCard.setImageBitmap(bmp);

      // The progress indicator is visible only on the first load and after a region pick, so only
      // those images fade in. Periodic reloads swap the bitmap without any animation.
      if (getView().findViewById(R.id.progressCard).getVisibility() == View.VISIBLE) {
        getView().findViewById(R.id.progressCard).setVisibility(View.INVISIBLE);
        YoYo.with(Techniques.FadeIn)
            .duration(700)
            .playOn(getView().findViewById(R.id.imageCard));
      }

      // Cancelling first drops a countdown still running from an earlier load, so only one chain
      // runs.
      backgroundTask.cancel();
      backgroundTask.start();

    }

    @Override
    public void cardRequestFailed() {
      if (getView() == null) return;
      backgroundTask.cancel();
      backgroundTask.start();
    }

  };

  /**
   * Runs 60000 ms with ticks every 1000 ms. onTick does nothing, so only onFinish acts, once for
   * each start.
   */
  CountDownTimer backgroundTask = new CountDownTimer(60000, 1000) {
    public void onTick(long millisUntilFinished) {}

    public void onFinish() {

      Log.v("[Home]", "Sende erneuten Request ...");

      try {
        // This takes the same request path as onActivityCreated but catches only
        // NoHauptPLZException, so other exceptions from the lookup propagate out of onFinish.
        mConnection.getDWDCard(mUser.getDWDCardRegion(mDatabase.getHauptPLZ().getDWDRegion()), mDWDCardListener);
      } catch (NoHauptPLZException noPLZException) {
        mConnection.getDWDCard(DWDCardRegions.DE, mDWDCardListener);
      }

    }
  };

  public Karte() {}

  public static Fragment newInstance(Context context) { return new Karte(); }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setHasOptionsMenu(true);

    // If the host is not Home or has no action bar, no subtitle is set and the exception is
    // dropped.
    try {
      Home callingActivity = (Home) getActivity();
      callingActivity.getSupportActionBar().setSubtitle(R.string.warnkarte);
    } catch (Exception ex) {}
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_karte, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // Inflated with a null root, so the container supplies no layout parameters.
    return inflater.inflate(R.layout.fragment_karte, null);

  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    int id = item.getItemId();

    // Handled items return true; returning false lets other handlers see the item.
    switch (id) {

      case R.id.menu_change_card: pickDWDCard();
        return true;

      case R.id.menu_show_dwd_info: showLegende();
        return true;

      default:
        return false;

    }

  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Cancelling stops the pending reload. A request still in flight finds no view and leaves the
    // timer stopped.
    backgroundTask.cancel();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    try {
      // The first load of the chain. Its catch is wider than the others here: any exception from
      // the lookup falls back to the DE card.
      mConnection.getDWDCard(mUser.getDWDCardRegion(mDatabase.getHauptPLZ().getDWDRegion()), mDWDCardListener);
    } catch (Exception ex) {
      mConnection.getDWDCard(DWDCardRegions.DE, mDWDCardListener);
    }

  }

  private void showLegende() {

    // The legend is a custom layout shown with a single neutral OK button.
    MaterialDialog materialDialog = new MaterialDialog.Builder(getActivity())
        .title(R.string.menu_dwdlegende)
        .customView(R.layout.dialog_kartenlegende, true)
        .neutralText(R.string.ok)
        .build();

    materialDialog.show();

  }

  private void pickDWDCard() {

    // Maps display names to regions, and several names share a constant. Berlin and Brandenburg
    // both map to BBB, Bremen and Niedersachsen to NIB, Hamburg and Schleswig-Holstein to SHH, and
    // Rheinland-Pfalz and Saarland to RPS. In total, 17 names cover all 13 constants.
    final HashMap<String, DWDCardRegions> regions = new HashMap<>();
    regions.put("Bundesrepublik Deutschland", DWDCardRegions.DE);
    regions.put("Baden-Württemberg", DWDCardRegions.BAW);
    regions.put("Bayern", DWDCardRegions.BAY);
    regions.put("Berlin", DWDCardRegions.BBB);
    regions.put("Brandenburg", DWDCardRegions.BBB);
    regions.put("Bremen", DWDCardRegions.NIB);
    regions.put("Hamburg", DWDCardRegions.SHH);
    regions.put("Hessen", DWDCardRegions.HES);
    regions.put("Mecklenburg-Vorpommern", DWDCardRegions.MVP);
    regions.put("Niedersachsen", DWDCardRegions.NIB);
    regions.put("Nordrhein-Westfalen", DWDCardRegions.NRW);
    regions.put("Rheinland-Pfalz", DWDCardRegions.RPS);
    regions.put("Saarland", DWDCardRegions.RPS);
    regions.put("Sachsen", DWDCardRegions.SAC);
    regions.put("Sachsen-Anhalt", DWDCardRegions.SAA);
    regions.put("Schleswig-Holstein", DWDCardRegions.SHH);
    regions.put("Thüringen", DWDCardRegions.THU);

    // HashMap gives no key order, so the names are copied and sorted. In the sorted list,
    // "Bundesrepublik Deutschland" comes after "Bremen", not at the top.
    final String[] arrRegions = regions.keySet().toArray(new String[0]);
    Arrays.sort(arrRegions);

    new MaterialDialog.Builder(getActivity())
        .title(R.string.select_region)
        .items(arrRegions)
        .itemsCallback(new MaterialDialog.ListCallback() {
          @Override
          public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence dwdRegion) {

            // The pick is stored on mUser. The reload below then asks mUser for the region again
            // instead of passing the picked constant.
            mUser.setDWDCardRegion(regions.get(dwdRegion));

            // The new request is sent only after the 700 ms fade-out ends, and the progress
            // indicator is shown first. That way onGetCard finds it visible and fades the new
            // image in.
            YoYo.with(Techniques.FadeOut)
                .duration(700)
                .withListener(new Animator.AnimatorListener() {
                  @Override
                  public void onAnimationStart(Animator animation) {}

                  @Override
                  public void onAnimationEnd(Animator animation) {
                    // The view may be gone by the time the fade-out ends, and then nothing is
                    // requested.
                    if (getView() == null) return;
                    getView().findViewById(R.id.progressCard).setVisibility(View.VISIBLE);

                    try {
                      mConnection.getDWDCard(mUser.getDWDCardRegion(mDatabase.getHauptPLZ().getDWDRegion()), mDWDCardListener);
                    } catch (NoHauptPLZException noPLZException) {
                      mConnection.getDWDCard(DWDCardRegions.DE, mDWDCardListener);
                    }
                  }

                  @Override
                  public void onAnimationCancel(Animator animation) {}

                  @Override
                  public void onAnimationRepeat(Animator animation) {}

                })
                .playOn(getView().findViewById(R.id.imageCard));

          }
        })
        .show();

  }

}
