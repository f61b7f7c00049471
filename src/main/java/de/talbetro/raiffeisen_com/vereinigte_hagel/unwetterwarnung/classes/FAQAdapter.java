/*
 * Shows FAQPoint entries in rows inflated from listview_faqlist, with a numbered heading and the
 * answer text. It keeps the list reference it was given, and addItem and removeItem change that
 * list before sending the matching notify call.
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

public class FAQAdapter extends RecyclerView.Adapter<FAQAdapter.FAQHolder> {

    private Context context;
    /**
     * Shared with the caller and returned as-is by getCurrentFAQList; changes made outside need
     * their own notify call.
     */
    private ArrayList<FAQPoint> faqList;

    public FAQAdapter(Context context, ArrayList<FAQPoint> faqList) {
        this.faqList = faqList;
        this.context = context;
    }

    public ArrayList<FAQPoint> getCurrentFAQList() {
        return faqList;
    }

    @Override
    public int getItemCount() {
        return faqList.size();
    }

    public void addItem(FAQPoint faqPoint) {
        faqList.add(faqPoint);
        // Appended at the end, so the inserted position is size - 1.
        notifyItemInserted(faqList.size() - 1);
    }

    public void removeItem(int position) {
        faqList.remove(position);
        // Later rows shift down by one; an out-of-range position throws before the notify call.
        notifyItemRemoved(position);
    }

    @Override
    public void onBindViewHolder(FAQHolder holder, int i) {
        FAQPoint faqPoint = faqList.get(i);
        // The heading comes from getUeberschrift, so the entry's ID is shown as its number, for
        // example ID 3 gives "3. " followed by the title.
        holder.itemTitle.setText(faqPoint.getUeberschrift());
        holder.itemDesc.setText(faqPoint.getBeschreibung());
    }

    @Override
    public FAQHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Same layout as the Impressum and Datenschutz lists; it needs the ueberschrift and
        // beschreibung views.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listview_faqlist, viewGroup, false);
        return new FAQHolder(v);
    }

    public static class FAQHolder extends RecyclerView.ViewHolder {
        protected TextView itemTitle;
        protected TextView itemDesc;

        public FAQHolder(View v) {
            super(v);

            itemTitle = v.findViewById(R.id.ueberschrift);
            itemDesc = v.findViewById(R.id.beschreibung);
        }
    }
}
