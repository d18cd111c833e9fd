/*
 * Subclasses supply a row layout id and the data list, and fill each row in convert. getView gets
 * a ViewHolder for the new or recycled row, hands it the item and position, and returns the
 * holder's view.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter for AdapterViews: every row is inflated from one layout and filled by convert().
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected final Context mContext;
    protected final List<T> mData;
    private final int layoutId;

    public CommonAdapter(Context context, int layoutId, List<T> mData) {
        this.mContext = context;
        this.layoutId = layoutId;
        this.mData = mData;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the AdapterView never asks getItem for a row of it.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, layoutId);
        convert(holder, getItem(position), position);
        return holder.getConvertView();
    }

    protected abstract void convert(ViewHolder holder, T item, int position);
}
