/*
 * Shows ImpressumPoint entries as a heading and body text in rows inflated from listview_faqlist.
 * It keeps the list reference it was given; addItem and removeItem change that list and send the
 * matching notify call. Entries whose title is null get their heading view hidden.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.R;

import java.util.ArrayList;

public class ImpressumAdapter extends RecyclerView.Adapter<ImpressumAdapter.ImpressumHolder> {

    private Context context;
    /**
     * Shared with the caller and returned as-is by getCurrentImpressumList, so outside changes
     * need their own notify call.
     */
    private ArrayList<ImpressumPoint> impressumList;

    public ImpressumAdapter(Context context, ArrayList<ImpressumPoint> impressumList) {
        this.impressumList = impressumList;
        this.context = context;
    }

    public ArrayList<ImpressumPoint> getCurrentImpressumList() {
        return impressumList;
    }

    @Override
    public int getItemCount() {
        return impressumList.size();
    }

    public void addItem(ImpressumPoint impressumPoint) {
        impressumList.add(impressumPoint);
        // The appended item's index, size - 1, is the position announced to RecyclerView.
        notifyItemInserted(impressumList.size() - 1);
    }

    public void removeItem(int position) {
        impressumList.remove(position);
        // Later items shift down by one; an out-of-range position throws before the notify call.
        notifyItemRemoved(position);
    }

    @Override
    public void onBindViewHolder(ImpressumHolder holder, int i) {
        ImpressumPoint item = impressumList.get(i);
        // Visibility is set on every bind since holders are reused; otherwise a recycled row could
        // keep a heading from an earlier item.
        holder.itemTitle.setVisibility(item.getTitle() == null ? View.GONE : View.VISIBLE);
        holder.itemTitle.setText(item.getTitle());
        holder.itemDesc.setText(item.getBeschreibung());
    }

    @Override
    public ImpressumHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Borrows the FAQ row layout, which must provide the ueberschrift and beschreibung views.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listview_faqlist, viewGroup, false);
        return new ImpressumHolder(v);
    }

    public static class ImpressumHolder extends RecyclerView.ViewHolder {
        protected TextView itemTitle;
        protected TextView itemDesc;

        public ImpressumHolder(View v) {
            super(v);

            itemTitle = v.findViewById(R.id.ueberschrift);
            itemDesc = v.findViewById(R.id.beschreibung);
        }
    }
}
