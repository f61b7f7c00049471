/*
 * Shows the saved postcode locations in a RecyclerView, one row per PLZLocation. Each row has the
 * district as heading, postcode and state below, and either a round map picture or a default pin
 * icon. The caller's ArrayList is kept by reference, so addItem, removeItem and updateMapsImage
 * change the caller's data and then notify the RecyclerView about the single affected row. Row
 * taps reach the shared UserListCLick with the adapter position, and getListPosition maps a
 * location back to its position by postcode.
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

import java.util.ArrayList;

public class MyLocationsAdapter extends RecyclerView.Adapter<MyLocationsAdapter.LocationsHolder> {

    private ArrayList<PLZLocation> locationsList;
    private Context context;
    private UserListCLick clickListener;

    public static class LocationsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView itemLocation;
        protected TextView itemDesc;
        protected ImageView itemIcon;
        protected LinearLayout backgroundIcon;

        public LocationsHolder(View itemView, UserListCLick mListener)
        {
            super(itemView);

            this.mListener = mListener;

            itemLocation = itemView.findViewById(R.id.ueberschrift);
            itemDesc = itemView.findViewById(R.id.text);
            itemIcon = itemView.findViewById(R.id.cirleimage);
            backgroundIcon = itemView.findViewById(R.id.backgroundcircle);
            itemView.setOnClickListener(this);
        }

        protected UserListCLick mListener;

        @Override
        public void onClick(View v) {

            // This can be RecyclerView.NO_POSITION (-1) during a pending update, and it is passed
            // on as is.
            mListener.onClick(v, getAdapterPosition());
        }

    }

    public MyLocationsAdapter(Context context, UserListCLick clickListener, ArrayList<PLZLocation> locationsList)
    {
        this.locationsList = locationsList;
        this.context = context;
        this.clickListener = clickListener;
    }

    public ArrayList<PLZLocation> getCurrentLocationsList()
    {
        return locationsList;
    }

    @Override
    public int getItemCount()
    {
        return locationsList.size();
    }

    /**
     * The new item is appended, so it sits at size-1 after the add; for example, a list of 3 grows
     * to 4 and index 3 is reported as inserted.
     */
    public void addItem(PLZLocation location)
    {
        locationsList.add(location);
        notifyItemInserted(locationsList.size() - 1);
    }

    /**
     * Later items shift down by one. An out-of-range position makes ArrayList.remove throw
     * IndexOutOfBoundsException.
     */
    public void removeItem(int position)
    {
        locationsList.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Only the raw bytes are stored here. The rebind that notifyItemChanged triggers decodes them,
     * and null bytes make the row fall back to the pin icon.
     */
    public void updateMapsImage(byte[] imagebytes, int position)
    {
        PLZLocation item = locationsList.get(position);
        item.setGMapImage(imagebytes);
        locationsList.set(position, item);
        notifyItemChanged(position);
    }

    /**
     * Matches on postcode string equality, not object identity, and returns the first matching
     * index or -1. Every stored item needs a non-null PLZ.
     */
    public int getListPosition(PLZLocation searchItem)
    {
        for(int i =0;i<locationsList.size();i++)
        {
            PLZLocation item = locationsList.get(i);
            if(item.getPLZ().equals(searchItem.getPLZ()))
                return i;

        }

        return -1;
    }

    @Override
    public void onBindViewHolder(LocationsHolder holder, int position)
    {
        PLZLocation ci = locationsList.get(position);
        holder.itemLocation.setText(ci.getKreis());
        holder.itemDesc.setText(ci.getPLZ() + ", " +  ci.getBundesland());

        // hasGMapImage only checks that bytes exist, while getGMapImage returns null when
        // BitmapFactory cannot decode them, so both checks guard the drawable. Each call to
        // getGMapImage decodes anew.
        if(ci.hasGMapImage() && ci.getGMapImage() != null) {

            Bitmap imgBitmap = ci.getGMapImage();

            RoundedBitmapDrawable rbitmap = RoundedBitmapDrawableFactory.create(context.getResources(), imgBitmap);
            // The radius is half the longer side; a 120x120 image gets radius 60 and so becomes a
            // circle.
            rbitmap.setCornerRadius(Math.max(imgBitmap.getWidth(), imgBitmap.getHeight()) / 2.0f);

            holder.itemIcon.setImageDrawable(rbitmap);
            holder.backgroundIcon.setVisibility(View.GONE);
        }
        else
        {
            // Both branches set the image and the background, because recycled holders keep the
            // previous row's picture.
            holder.itemIcon.setImageResource(R.drawable.ic_action_communication_location_on);
            holder.backgroundIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public LocationsHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listview_mylocations, viewGroup, false);
        return new LocationsHolder(itemView, clickListener);
    }


}
