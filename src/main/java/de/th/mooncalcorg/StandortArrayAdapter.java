package de.th.mooncalcorg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/*
** Array Adapter für die Anzeige einer Liste mit Name, Datum, Koordinaten und Löschen-Symbol
 */

public class StandortArrayAdapter  extends ArrayAdapter<String[]> {
    private final Context context;
    private final String[][] values;

    /**
     * values is kept by reference, and getView indexes it by list position.
     */
    StandortArrayAdapter(Context context, String[][] values) {
        super(context, R.layout.list_standorte, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //hier ist die eigene listview resource angegeben
        View rowView = inflater.inflate(R.layout.list_standorte, parent, false);
        // Lookup view for data population
        TextView Name = rowView.findViewById(R.id.Name);
        TextView Koordinaten = rowView.findViewById(R.id.Koordinaten);
        TextView Datum = rowView.findViewById(R.id.Datum);
        ImageView imgDelete = rowView.findViewById(R.id.imgDelete);

        // Each row needs at least five entries: [4] name, [1] date, and [2] and [3] shown as "a |
        // b".
        Name.setText(values[position][4]);
        Koordinaten.setText(values[position][2] +" | " +values[position][3]);
        Datum.setText(values[position][1]);

        // Position als Tag für das Löschen-Symbol
        imgDelete.setTag("" + position);

        return rowView;
    }

}
