/*
 * Adapts an array of string arrays to a list, inflating one list_tankstellen row per entry.
 * Element 0 goes into the Name view, and elements 1 and 2 are joined with " | " into the
 * Koordinaten view.
 */
package de.th.mooncalcorg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class MobileArrayAdapter extends ArrayAdapter<String[]>
{
	private final Context context;
	private final String[][] values;

	public MobileArrayAdapter(Context context, String[][] values)
	{
		super(context, R.layout.list_tankstellen, values);
		this.context = context;
		this.values = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater =
				(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		//noinspection UnnecessaryLocalVariable
		View rowView = inflater.inflate(R.layout.list_tankstellen, parent, false);
		TextView NameView = rowView.findViewById(R.id.Name);
		TextView KoordinatenView = rowView.findViewById(R.id.Koordinaten);
		
		// Each entry needs at least three elements, e.g. {"A", "50.1", "8.6"} shows A and 50.1 |
		// 8.6. A shorter entry throws ArrayIndexOutOfBoundsException.
		NameView.setText(values[position][0]);
		//noinspection SetTextI18n
		KoordinatenView.setText(values[position][1] + " | " + values[position][2]);
		
		return rowView;
	}
}
