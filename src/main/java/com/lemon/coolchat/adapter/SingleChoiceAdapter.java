/*
 * Shows a single-choice list of strings, marking the selected row with a check icon and a
 * highlight colour. setSelectedPosition builds, for each index i, a one-entry map from i to
 * whether i is the chosen position. getView reads entry position from map position. It must
 * therefore be called before the list is first drawn, and called again with a refresh whenever the
 * selection changes.
 */
package com.lemon.coolchat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lemon.coolchat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SingleChoiceAdapter extends BaseAdapter {
    private String[] items;
    private Context  context;
    /**
     * One map per row, each with a single key equal to its own index.
     */
    private List<HashMap<Integer, Boolean>> selectionStates;

    public SingleChoiceAdapter(Context context, String[] array) {
        this.context = context;
        this.items = array;
    }

    @SuppressLint("UseSparseArrays")
    public void setSelectedPosition(int position) {
        selectionStates = new ArrayList<>();
        for (int i=0; i<items.length; i++) {
            HashMap<Integer, Boolean> map = new HashMap<>();
            if(position == i){
                map.put(i, true);
            } else {
                map.put(i, false);
            }
            selectionStates.add(map);
        }
    }

    @Override
    public int getCount() {
        // An empty array yields zero rows.
        if (items.length != 0) {
            return items.length;
        }
        return 0;
    }

    @Override
    public String getItem(int position) {
        // Returns "" only for an empty array; otherwise the position must be in range.
        if (items.length != 0) {
            return items[position];
        }
        return "";
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChoiceViewHolder holder = new ChoiceViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_single_choice, null);
            holder.textView = convertView.findViewById(R.id.text);
            holder.checkIcon = convertView.findViewById(R.id.checked_icon);
            convertView.setTag(holder);
        } else {
            holder = (ChoiceViewHolder) convertView.getTag();
        }

        // Reads key position from map position, which setSelectedPosition always stores as true or
        // false.
        if (selectionStates.get(position).get(position)) {
            holder.checkIcon.setVisibility(View.VISIBLE);
            holder.textView.setTextColor(context.getResources().getColor(R.color.main_color));
        } else {
            holder.checkIcon.setVisibility(View.INVISIBLE);
            holder.textView.setTextColor(context.getResources().getColor(R.color.new_333333));
        }
        holder.textView.setText(getItem(position));
        return convertView;
    }


    public static class ChoiceViewHolder {
        public TextView  textView;
        public ImageView checkIcon;
    }
}
