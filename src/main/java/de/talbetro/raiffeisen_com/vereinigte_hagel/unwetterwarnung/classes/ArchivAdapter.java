/*
 * Binds a list of Warnmeldung objects to RecyclerView rows inflated from listview_mylocations,
 * showing the warning text, a line with the formatted report time, postcode and Kreis, and either
 * a rounded map image or a placeholder location icon. The adapter keeps the list reference it was
 * given, so addItem, removeItem and updateMapsImage change that same list and then send the
 * matching notify call, which makes RecyclerView rebind only the affected rows. Each row's holder
 * forwards taps and long presses, with the row's adapter position, to the UserListCLick passed to
 * the constructor.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.R;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.interfaces.UserListCLick;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ArchivAdapter extends RecyclerView.Adapter<ArchivAdapter.ArchivHolder> {

    private Context context;
    /**
     * Same object the caller passed in and that getCurrentWarnmeldungenList returns, so any change
     * made to it elsewhere without a notify call leaves the shown rows out of step with the data.
     */
    private ArrayList<Warnmeldung> warnmeldungenList;

    private UserListCLick clickListener;

    public ArchivAdapter(Context context, UserListCLick click, ArrayList<Warnmeldung> warnmeldungenList) {
        this.warnmeldungenList = warnmeldungenList;
        this.context = context;
        this.clickListener = click;
    }

    public ArrayList<Warnmeldung> getCurrentWarnmeldungenList() {
        return warnmeldungenList;
    }

    @Override
    public int getItemCount() {
        return warnmeldungenList.size();
    }

    public void addItem(Warnmeldung warnmeldung) {
        warnmeldungenList.add(warnmeldung);
        // The new item is appended, so its index is size - 1; with three items before the add, row
        // 3 is announced as inserted.
        notifyItemInserted(warnmeldungenList.size() - 1);
    }

    public void removeItem(int position) {
        warnmeldungenList.remove(position);
        // ArrayList.remove(int) shifts later items down by one, which notifyItemRemoved mirrors on
        // screen; an index outside 0..size-1 throws IndexOutOfBoundsException before any notify
        // happens.
        notifyItemRemoved(position);
    }

    /**
     * Gives the row's location the image, then rebinds that row via notifyItemChanged.
     */
    public void updateMapsImage(byte[] imageBytes, int position) {
        Warnmeldung warnmeldung = warnmeldungenList.get(position);
        warnmeldung.getPLZLocation().setGMapImage(imageBytes);
        // The Warnmeldung was already changed in place through its PLZLocation, so this set stores
        // the same reference back at the same index.
        warnmeldungenList.set(position, warnmeldung);

        notifyItemChanged(position);
    }

    /**
     * Linear scan comparing postcodes with equals; returns the first matching index, so when
     * several warnings share a postcode only the earliest row is found, and -1 when none match.
     */
    public int getListPosition(PLZLocation location) {
        for (int i = 0; i < warnmeldungenList.size(); i++) {
            if (warnmeldungenList.get(i).getPLZLocation().getPLZ().equals(location.getPLZ())) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Same scan as the postcode variant but matched on the warning ID; first match wins, -1 if
     * absent.
     */
    public int getListPosition(Warnmeldung warnmeldung) {

        for (int i = 0; i < warnmeldungenList.size(); i++) {
            if (warnmeldungenList.get(i).getWarnmeldungID() == warnmeldung.getWarnmeldungID()) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public void onBindViewHolder(ArchivHolder myWarnungenHolder, int i) {
        Warnmeldung warnmeldung = warnmeldungenList.get(i);
        // Pattern yields day.month.year, a dash, then 24-hour hours:minutes, using German locale
        // rules.
        DateFormat sdf = new SimpleDateFormat("dd.MM.yyyy - HH:mm", Locale.GERMANY);

        PLZLocation loc = warnmeldung.getPLZLocation();

        myWarnungenHolder.itemTitle.setText(warnmeldung.getWarnmeldung());
        myWarnungenHolder.itemDesc.setText(sdf.format(warnmeldung.getMeldedatum()) + " - " + loc.getPLZ() + " " + loc.getKreis());

        // The placeholder branch is taken both when no image is flagged and when the stored image
        // yields no bitmap.
        if (loc.hasGMapImage() && loc.getGMapImage() != null) {
            Bitmap src = loc.getGMapImage();
            RoundedBitmapDrawable dr =
                    RoundedBitmapDrawableFactory.create(context.getResources(), src);
            // The radius is half the longer side: a 200x100 bitmap gets max(200, 100) / 2 = 100,
            // which turns a square image into a circle.
            dr.setCornerRadius(Math.max(src.getWidth(), src.getHeight()) / 2.0f);

            myWarnungenHolder.itemIcon.setImageDrawable(dr);
            // Holders are recycled, so each branch must set both the icon and the background
            // visibility; otherwise a reused row would keep the previous row's image or circle
            // state.
            myWarnungenHolder.backgroundIcon.setVisibility(View.GONE);
        } else {
            myWarnungenHolder.itemIcon.setImageResource(R.drawable.ic_action_communication_location_on);
            myWarnungenHolder.backgroundIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public ArchivAdapter.ArchivHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listview_mylocations, viewGroup, false);
        return new ArchivHolder(v, clickListener);
    }

    /**
     * Looks up the row's views once when the row is inflated and passes click events on to the
     * shared listener.
     */
    public static class ArchivHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        protected TextView itemTitle;
        protected TextView itemDesc;
        protected ImageView itemIcon;
        protected UserListCLick mListener;
        protected LinearLayout backgroundIcon;

        public ArchivHolder(View v, UserListCLick listener) {
            super(v);
            mListener = listener;

            itemTitle = v.findViewById(R.id.ueberschrift);
            itemDesc = v.findViewById(R.id.text);
            itemIcon = v.findViewById(R.id.cirleimage);
            backgroundIcon = v.findViewById(R.id.backgroundcircle);

            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being
            // removed or laid out, and that value is passed to the listener unchanged.
            mListener.onClick(view, this.getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View view) {
            // The listener's return value tells the framework whether the long press was consumed.
            return mListener.onLongClick(view, this.getAdapterPosition());
        }
    }
}
