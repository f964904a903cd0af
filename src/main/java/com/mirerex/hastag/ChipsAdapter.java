/*
 * Feeds a dropdown of hashtag suggestions for an auto-complete field. The list passed in is shown
 * exactly as given, and the filter never narrows it, whatever is typed. Each row shows an item's
 * hastagName. Choosing a row puts that same name into the field.
 */
package com.mirerex.hastag;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.mirerex.models.ExposureDetailModel;

import java.util.List;

/**
 * Hashtag suggestions for ChipsMultiAutoCompleteTextview. The server already matched the list to
 * the typed word, so the filter keeps every item; picking one enters its hashtag name.
 */
public class ChipsAdapter extends BaseAdapter implements Filterable {

    private Context mContext;
    /**
     * Held by reference, not copied, so whoever owns the list can refill it, and the next filter
     * pass shows the new items through notifyDataSetChanged.
     */
    private List<ExposureDetailModel> hastagList;

    public ChipsAdapter(Context mContext, List<ExposureDetailModel> hastagList) {
        this.mContext = mContext;
        this.hastagList = hastagList;
    }

    @Override
    public int getCount() {
        return hastagList.size();
    }

    @Override
    public ExposureDetailModel getItem(int position) {
        return hastagList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the list order is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only a fresh row is inflated; recycled rows are reused. The platform's one-line
            // dropdown layout has a TextView as its root, which the cast below relies on.
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).hastagName);
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Only the count is set, and rows still come from hastagList itself, so every
                // constraint yields the whole list.
                results.count = hastagList.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // The cast assumes every suggestion object is an ExposureDetailModel, which holds
                // while getItem is the only source of items.
                return ((ExposureDetailModel) resultValue).hastagName;
            }
        };
    }
}
