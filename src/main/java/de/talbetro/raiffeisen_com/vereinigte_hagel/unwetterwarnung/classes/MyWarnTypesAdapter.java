/*
 * Lists warning types in a RecyclerView, each row with a name, a subtitle and a switch for whether
 * the type is active. The caller's ArrayList is used by reference. addItem and removeItem notify a
 * single row, while updateActivateState changes one item's flag and then rebinds all rows. Row
 * taps reach the shared UserListCLick with the adapter position, and binding sets each switch from
 * isWarnTypeActive.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.R;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.interfaces.UserListCLick;

import java.util.ArrayList;

public class MyWarnTypesAdapter extends RecyclerView.Adapter<MyWarnTypesAdapter.WarnTypesHolder> {

    private ArrayList<WarnType> warnTypeList;
    private Context context;
    private UserListCLick clickListener;

    public static class WarnTypesHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView itemUeberschrift;
        protected TextView itemDesc;
        protected SwitchCompat itemSwitch;

        public WarnTypesHolder(View itemView, UserListCLick mListener)
        {
            super(itemView);

            this.mListener = mListener;

            itemUeberschrift = itemView.findViewById(R.id.ueberschrift);
            itemDesc = itemView.findViewById(R.id.beschreibung);
            itemSwitch = itemView.findViewById(R.id.switch_push);
            itemView.setOnClickListener(this);
        }

        protected UserListCLick mListener;

        @Override
        public void onClick(View v) {

            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) during a pending update,
            // and that value is forwarded unchanged.
            mListener.onClick(v, getAdapterPosition());
        }

    }

    public MyWarnTypesAdapter(Context context, UserListCLick clickListener, ArrayList<WarnType> warnTypeList)
    {
        this.warnTypeList = warnTypeList;
        this.context = context;
        this.clickListener = clickListener;
    }

    public ArrayList<WarnType> getCurrentWarnTypesList()
    {
        return warnTypeList;
    }

    @Override
    public int getItemCount()
    {
        return warnTypeList.size();
    }

    /**
     * The item is appended, so size-1 after the add is its index.
     */
    public void addItem(WarnType warnType)
    {
        warnTypeList.add(warnType);
        notifyItemInserted(warnTypeList.size() - 1);
    }

    public void removeItem(int position)
    {
        // Later items shift down by one, and an out-of-range position throws
        // IndexOutOfBoundsException.
        warnTypeList.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Changes the flag on the stored object itself. notifyDataSetChanged then rebinds every row,
     * not just position, so each switch is set again from its item.
     */
    public void updateActivateState(boolean activateState, int position)
    {
        Log.v("[MyWarnTypesAdapter]", "updateActivateState("+activateState+", "+position+")");
        WarnType item = warnTypeList.get(position);
        item.setWarntypeActive(activateState);
        warnTypeList.set(position, item);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(WarnTypesHolder holder, int position)
    {
        WarnType ci = warnTypeList.get(position);
        holder.itemUeberschrift.setText(ci.getWarnTypeName());
        holder.itemDesc.setText(ci.getWarnTypeSubTitle());
        // Both branches set the switch because a recycled holder keeps the checked state of the
        // row it showed before.
        if(ci.isWarnTypeActive()) {
            Log.v("[MyWarnTypesAdapter]", ci.getWarnTypeName()+": "+ci.isWarnTypeActive());
            holder.itemSwitch.setChecked(true);
        }
        else
            holder.itemSwitch.setChecked(false);
    }

    @Override
    public WarnTypesHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listview_warntypes, viewGroup, false);
        return new WarnTypesHolder(itemView, clickListener);
    }


}
