package de.th.mooncalcorg;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Adapter SearchAddressAdapter<br>
 * Ergebniss eines Suchergebnisses auf der Adresse in RecyclerView darstellen.
 */
public class SearchAddressAdapter extends RecyclerView.Adapter<SearchAddressAdapter.ViewHolder> {

    private final ArrayList<SearchAddress> mArrayList;
    private String mSuchStr;

    SearchAddressAdapter(ArrayList<SearchAddress> mArrayList) {
        this.mArrayList = mArrayList;
    }

    // Gesuchten string zurück übergeben
    void setSuchStr(String sSuchStr) {
        mSuchStr = sSuchStr;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_address_row, parent, false);
        // Every row shares the one static listener from ActivitySearchAddress.
        itemLayoutView.setOnClickListener(ActivitySearchAddress.myOnClickListener);
        return new ViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int position) {
        boolean plainText = true;
        String text = mArrayList.get(position).getText();

        String hText = text.toLowerCase(Locale.getDefault());
        // mSuchStr must be set through setSuchStr before the first bind.
        String suchStr = mSuchStr.toLowerCase(Locale.getDefault());

        // Case-insensitive match of the first occurrence, with -1 when absent. matchEnd is the
        // exclusive end. For "Berlin Mitte" and "mit", the bold range is 7 to 10.
        int matchStart = hText.indexOf(suchStr);
        int matchEnd = suchStr.length() + matchStart;

        SpannableString spanString = new SpannableString(text);

        // No match gives matchStart = -1, and the row keeps plain text.
        if ((matchStart >= 0) && (matchEnd >= 0)) {
            // ist der Suchstring vorhanden?
            if (matchEnd >= 1) {
                spanString.setSpan(new StyleSpan(Typeface.BOLD), matchStart, matchEnd, 0);
                viewHolder.tv_text.setText(spanString, TextView.BufferType.SPANNABLE);
                plainText = false;
            }
        }
        if (plainText) {
            viewHolder.tv_text.setText(text);
        }
    }

    @Override
    public int getItemCount() {
        return mArrayList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_text;

        ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            tv_text = itemLayoutView.findViewById(R.id.tv_text);
        }
    }
}
