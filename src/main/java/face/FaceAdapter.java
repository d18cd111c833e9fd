/*
 * Adapts a list of faces to a grid. Each cell is a square image loaded from the face's cover path.
 * The same object also serves as the grid's item-click listener: it turns a tapped position into
 * its Face and hands it to the selection listener. The adapter keeps the caller's list rather than
 * a copy, and never calls notifyDataSetChanged itself.
 */
package face;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import app.util.DensityUtils;
import app.util.ImageLoader;
import cn.galvivo.module_chat.bean.Face;

/** One page of the sticker grid: shows each face's cover and reports the one tapped. */
public class FaceAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    public interface FaceSelectListener {
        void onFaceSelected(Face face);
    }

    private final Context context;
    private final List<Face> faces;
    private FaceSelectListener faceSelectListener;

    public FaceAdapter(Context context, List<Face> faces) {
        this.context = context;
        this.faces = faces;
    }

    public void setFaceSelectListener(FaceSelectListener listener) {
        this.faceSelectListener = listener;
    }

    @Override
    public int getCount() {
        return faces.size();
    }

    @Override
    public Face getItem(int position) {
        return faces.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused only when it is an ImageView; any other view is replaced by a
        // new one.
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        // The size is set on every bind, so a recycled view always ends up 64dp square, converted
        // to pixels for the screen density.
        int size = DensityUtils.dp2px(64f);
        imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
        ImageLoader.loadCropped(context, getItem(position).getCoverPath(), 0, imageView);
        return imageView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps that arrive before a listener is set are dropped.
        if (faceSelectListener != null) {
            faceSelectListener.onFaceSelected(getItem(position));
        }
    }
}
