/*
 * Feeds a fixed navigation-drawer list to a RecyclerView. The constructor builds fourteen
 * LeftMenuItem entries once. onCreateViewHolder inflates a row and gives it the click listener,
 * and onBindViewHolder styles each row as a divider, a header or an entry. A tap on any row
 * reaches the shared UserListCLick with only its adapter position, so callers identify entries by
 * their index in menueList.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.R;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.interfaces.UserListCLick;

import java.util.ArrayList;

public class MenuItemAdapter  extends RecyclerView.Adapter<MenuItemAdapter.MenueViewHolder> {

    /**
     * Returned by reference from getCurrentMenueList; changes made through that reference reach
     * the screen only after the adapter is notified.
     */
    private ArrayList<LeftMenuItem> menueList;
    private Context context;
    private UserListCLick clickListener;

    public static class MenueViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView itemName;
        protected ImageView itemIcon;
        protected View itemDivider;

        public MenueViewHolder(View itemView, UserListCLick mListener)
        {
            super(itemView);

            this.mListener = mListener;

            itemName = itemView.findViewById(R.id.rowText);
            itemIcon = itemView.findViewById(R.id.rowIcon);
            itemDivider = itemView.findViewById(R.id.rowDivider);
            itemView.setOnClickListener(this);
        }

        protected UserListCLick mListener;

        @Override
        public void onClick(View v) {

            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while an update is pending,
            // and the listener receives that value unchanged.
            mListener.onClick(v, getAdapterPosition());
        }

    }

    public MenuItemAdapter(Context context, UserListCLick clickListener)
    {
        // Positions follow insertion order: the header is at 0, Warnkarte at 1, Warnfilter at 4,
        // and so on up to Datenschutz at 13. Any caller that maps clicked positions to actions
        // depends on this order.
        ArrayList<LeftMenuItem> menueList = new ArrayList<LeftMenuItem>();

        //WetterWarnung
        menueList.add(new LeftMenuItem(0,"WETTER-WARNUNG", null));
        menueList.add(new LeftMenuItem(R.drawable.leftmenu_karte, "Warnkarte", "Karte"));
        menueList.add(new LeftMenuItem(R.drawable.leftmenu_warnarchiv, "Warnarchiv"));
        menueList.add(new LeftMenuItem(R.drawable.leftmenu_meineorte, "Warnorte", "MyLocations"));
        menueList.add(new LeftMenuItem(R.drawable.leftmenu_warnstufe, "Warnfilter", "WarnSettings"));

        //Wetterdiagnose
        menueList.add(new LeftMenuItem());
        // Icon resource 0 makes onBindViewHolder hide the icon and show the name in bold, which
        // gives header rows their look.
        menueList.add(new LeftMenuItem(0,"WETTER-DIAGNOSE", null));
        menueList.add(new LeftMenuItem(R.drawable.leftmenu_wettervorschau, "Heute", "Wetterdiagnose", "unwetteralarm_heute"));
        menueList.add(new LeftMenuItem(R.drawable.leftmenu_wettervorschau, "Vorschau", "Wetterdiagnose", "unwetteralarm_vorschau"));

        //Sonstiges
        menueList.add(new LeftMenuItem());
        menueList.add(new LeftMenuItem(0,"SONSTIGES", null));
        menueList.add(new LeftMenuItem(R.drawable.leftmenu_faq, "FAQ"));
        menueList.add(new LeftMenuItem(R.drawable.leftmenu_impressum, "Impressum"));
        menueList.add(new LeftMenuItem(R.drawable.leftmenu_impressum, "Datenschutz"));

        this.menueList = menueList;
        this.context = context;
        this.clickListener = clickListener;
    }

    public ArrayList<LeftMenuItem> getCurrentMenueList()
    {
        return menueList;
    }

    @Override
    public int getItemCount()
    {
        return menueList.size();
    }

    /**
     * Entries after position shift down by one, so the positions the listener relies on change
     * too. An out-of-range position makes ArrayList.remove throw IndexOutOfBoundsException.
     */
    public void removeItem(int position)
    {
        menueList.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Edits the stored item in place. notifyItemChanged then makes the RecyclerView rebind this
     * row with the new text.
     */
    public void renameItem(int position, String newName)
    {
        LeftMenuItem item = menueList.get(position);
        item.setItemName(newName);
        menueList.set(position, item);
        notifyItemChanged(position);
    }

    @Override
    public void onBindViewHolder(MenueViewHolder holder, int position)
    {
        LeftMenuItem ci = menueList.get(position);

        // Every visibility is set in both branches because holders are recycled, so a holder that
        // last showed a divider may be reused for a named entry.
        if(ci.isDividerLine())
        {
            holder.itemDivider.setVisibility(View.VISIBLE);
            holder.itemName.setVisibility(View.GONE);
            holder.itemIcon.setVisibility(View.GONE);
        }
        else
        {

            holder.itemDivider.setVisibility(View.GONE);
            holder.itemName.setVisibility(View.VISIBLE);
            holder.itemIcon.setVisibility(View.VISIBLE);

            holder.itemName.setText(ci.getItemName());
            holder.itemIcon.setImageResource(ci.getResourceItemIcon());

        }

        // Runs after the branch above, so it overrides the icon visibility set there. For example,
        // the "SONSTIGES" item, with icon 0, shows only its bold name.
        if(ci.getResourceItemIcon() == 0) {
            holder.itemIcon.setVisibility(View.GONE);
            holder.itemName.setText(Html.fromHtml("<b>" + ci.getItemName() + "</b>"));
        }

    }

    @Override
    public MenueViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listview_menuitem, viewGroup, false);
        return new MenueViewHolder(itemView, clickListener);
    }


}
