/*
 * Shows DatenschutzPoint entries as a heading and body text in rows inflated from the
 * listview_faqlist layout. It keeps the list reference it was given; addItem and removeItem change
 * that list and send the matching notify call. Entries whose title is null get their heading view
 * hidden.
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

public class DatenschutzAdapter extends RecyclerView.Adapter<DatenschutzAdapter.DatenschutzHolder> {

    private Context context;
    /**
     * Shared with the caller and returned as-is by getCurrentDatenschutzList, so outside changes
     * need their own notify call.
     */
    private ArrayList<DatenschutzPoint> datenschutzList;

    public DatenschutzAdapter(Context context, ArrayList<DatenschutzPoint> datenschutzList) {
        this.datenschutzList = datenschutzList;
        this.context = context;
    }

    public ArrayList<DatenschutzPoint> getCurrentDatenschutzList() {
        return datenschutzList;
    }

    @Override
    public int getItemCount() {
        return datenschutzList.size();
    }

    public void addItem(DatenschutzPoint datenschutzPoint) {
        datenschutzList.add(datenschutzPoint);
        // Appended items land at index size - 1, which is the position announced to RecyclerView.
        notifyItemInserted(datenschutzList.size() - 1);
    }

    public void removeItem(int position) {
        datenschutzList.remove(position);
        // Later items shift down by one; an out-of-range position throws before the notify call.
        notifyItemRemoved(position);
    }

    @Override
    public void onBindViewHolder(DatenschutzHolder holder, int i) {
        DatenschutzPoint item = datenschutzList.get(i);
        // Visibility is set on every bind because holders are reused; a row with a null title
        // would otherwise keep a heading from an earlier item.
        holder.itemTitle.setVisibility(item.getTitle() == null ? View.GONE : View.VISIBLE);
        holder.itemTitle.setText(item.getTitle());
        holder.itemDesc.setText(item.getBeschreibung());
    }

    @Override
    public DatenschutzHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Reuses the FAQ row layout, which must provide the ueberschrift and beschreibung views
        // looked up in the holder.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listview_faqlist, viewGroup, false);
        return new DatenschutzHolder(v);
    }

    public static class DatenschutzHolder extends RecyclerView.ViewHolder {
        protected TextView itemTitle;
        protected TextView itemDesc;

        public DatenschutzHolder(View v) {
            super(v);

            itemTitle = v.findViewById(R.id.ueberschrift);
            itemDesc = v.findViewById(R.id.beschreibung);
        }
    }
}
