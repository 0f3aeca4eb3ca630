/*
 * Fills a list with rows from a list of KeyValue pairs, with each row showing a key text and a
 * value text from the about_info_cell layout. The row count and the row contents come from the
 * supplied list, and recycled row views keep their text views in a ViewHolder tag.
 */
package com.fenmevex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenmevex.R;
import com.fenmevex.vo.KeyValue;

import java.util.ArrayList;

public class AboutInfoAdaptor extends ArrayAdapter<String> {
    private final ArrayList<KeyValue> keyValues;

    public AboutInfoAdaptor(Context context, ArrayList<KeyValue> keyValues) {
        // No items are passed to ArrayAdapter; getCount and getView read only the keyValues list.
        super(context, R.layout.about_info_cell);
        this.keyValues = keyValues;
    }

    @Override
    public int getCount() {
        return keyValues.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        KeyValue keyValue = keyValues.get(position);
        ViewHolder holder = null;
        // A row is inflated only when there is no recycled view, and its holder is stored as the
        // tag so findViewById runs once per row view.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.about_info_cell, parent, false);
            holder.key = convertView.findViewById(R.id.key);
            holder.value = convertView.findViewById(R.id.value);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.key.setText(keyValue.getKey());
        holder.value.setText(keyValue.getValue());

        return convertView;
    }

    public static class ViewHolder {
        TextView key;
        TextView value;
    }
}
