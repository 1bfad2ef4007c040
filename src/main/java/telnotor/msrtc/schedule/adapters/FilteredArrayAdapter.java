package telnotor.msrtc.schedule.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.List;

/**
 * Suggestions for the stop boxes. The site already answers for the typed text and the reply
 * replaces the items (clear/addAll), so the filter keeps every item the adapter holds instead of
 * filtering a stale copy by prefix.
 */
public class FilteredArrayAdapter extends ArrayAdapter<String> {

    public FilteredArrayAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                filterResults.count = getCount();
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                notifyDataSetChanged();
            }
        };
    }
}
