/*
 * Supplies rows for an adapter view from a list of ItemObject, each row showing the item's text
 * and a drawable looked up by name, with one chosen position drawn in a highlight style.
 */
package de.th.mooncalcorg;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class CustomAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater layoutinflater;
    private final List<ItemObject> listStorage;
    /**
     * -1 matches no row, since positions start at 0, so nothing is highlighted until a position is
     * set.
     */
    private int selectedPosition = -1;

    CustomAdapter(Context context, List<ItemObject> customizedListView) {
        this.context = context;
        layoutinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listStorage = customizedListView;
    }

    /**
     * Only stores the position; rows change style the next time getView runs for them.
     */
    void setSelectedPosition(int pos) {
        selectedPosition = pos;
    }

    @Override
    public int getCount() {
        return listStorage.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the ItemObject at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder listViewHolder;
        // Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when a
        // row is first inflated.
        if (convertView == null) {
            listViewHolder = new ViewHolder();
            convertView = layoutinflater.inflate(R.layout.row_grid, parent, false);
            listViewHolder.textInListView = convertView.findViewById(R.id.textView);
            listViewHolder.imageInListView = convertView.findViewById(R.id.imageView);

            convertView.setTag(listViewHolder);
        } else {
            listViewHolder = (ViewHolder) convertView.getTag();
        }

        listViewHolder.textInListView.setText(listStorage.get(position).getContent());

        // getIdentifier returns 0 when no drawable has that name.
        int imageId = context.getResources().getIdentifier(listStorage.get(position).getImageResource(), "drawable", context.getPackageName());
        listViewHolder.imageInListView.setImageResource(imageId);

        // Both branches set text colour and background because a recycled view still carries the
        // previous row's styling.
        if (position == selectedPosition) {
            listViewHolder.textInListView.setTextColor(Color.parseColor("#d7d4d4"));
            convertView.setBackgroundResource(R.drawable.background_border_select);
        } else {
            listViewHolder.textInListView.setTextColor(Color.DKGRAY);
            convertView.setBackgroundResource(R.drawable.background_border);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView textInListView;
        ImageView imageInListView;
    }
}
