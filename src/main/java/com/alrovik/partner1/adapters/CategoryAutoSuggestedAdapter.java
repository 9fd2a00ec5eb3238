/*
 * An auto-complete adapter that shows Categories by their category_name in a custom dropdown row
 * and filters them by a case-insensitive substring match on that name. Three lists share the work.
 * items is the list handed to the base adapter, so it is what the dropdown counts and shows.
 * tempItems is a full copy that each filter pass searches. suggestions collects up to 25 matches,
 * which publishResults then copies into items. Because items is narrowed after each filter while
 * tempItems stays whole, the next query always searches every category. updateData replaces both
 * lists.
 */
package com.alrovik.partner1.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alrovik.partner1.R;
import com.alrovik.partner1.models.Categories;

import java.util.ArrayList;
import java.util.List;

public class CategoryAutoSuggestedAdapter extends ArrayAdapter< Categories > {
    private Activity activity;
    List< Categories > items, tempItems, suggestions;

    public CategoryAutoSuggestedAdapter(
            Activity context,
            List< Categories > items
    ) {
        // Resource id 0 is passed because getView inflates its own layout rather than using the
        // base adapter's.
        super(context, 0, items);
        this.activity = context;
        this.items = items;
        // A separate copy, so clear() on the base adapter's list during filtering does not wipe
        // the searchable full set.
        this.tempItems = new ArrayList<>(items);
        this.suggestions = new ArrayList<>();
    }

    public void updateData(
            List< Categories > items
    ) {

        // The copy is taken before items is cleared, so it is still correct if the caller passes
        // this adapter's own items list; clearing first would leave nothing to copy.
        this.tempItems = new ArrayList<>(items);

        // The base adapter counts and filters the list given to super, which getView reads as
        // items, so the new data goes into that list.
        this.items.clear();
        this.items.addAll(this.tempItems);

        if (this.activity != null) {
            this.activity.runOnUiThread(() -> {
                this.notifyDataSetChanged();
            });
        }


    }


    @Override
    public View getView(
            int position, @Nullable View convertView, @NonNull ViewGroup parent
    ) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.custom_auto_text_layout, parent, false);
        }

        TextView tvCategoryName = view.findViewById(R.id.tvCategoryName);
        // Reads from items, the same list the base adapter counts, so position always stays within
        // the filtered contents.
        Categories category = items.get(position);

        tvCategoryName.setText(category.category_name);
        return view;
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    /**
     * convertResultToString makes a chosen suggestion show its category_name in the text field
     * rather than the object's toString().
     */
    Filter nameFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return ( ( Categories ) resultValue ).category_name;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            if (activity != null) {
                activity.runOnUiThread(() -> {
                });

            }

            // A null constraint returns empty results with count 0, which publishResults treats as
            // no change.
            if (constraint != null) {
                suggestions.clear();
                int count = 0;
                // Keep at most 25 matching categories
                for (Categories category : tempItems) {
                    // For example, the constraint "foo" matches "Food" and "Seafood", since both
                    // sides are lower-cased. Entries with a null name are skipped.
                    if (category.category_name != null && category.category_name.toLowerCase().contains(constraint.toString().toLowerCase())) {

                        suggestions.add(category);
                        count++;
                        if (count == 25) {
                            break;
                        }
                    }
                }
                FilterResults filterResults = new FilterResults();
                // The reused suggestions list itself is returned, not a copy.
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(
                CharSequence constraint, FilterResults results
        ) {


            if (activity != null) {
                activity.runOnUiThread(() -> {

                    List< Categories > filterList = ( ArrayList< Categories > ) results.values;
                    // When nothing matches, the count is 0 and the previously shown list stays in
                    // place.
                    if (results != null && results.count > 0) {
                        // clear() and addAll() act on the base adapter's list, which is items, so
                        // getView sees the filtered set.
                        clear();
                        addAll(filterList);
                        notifyDataSetChanged();
                    }

                });
            }

        }
    };
}
