/*
 * Shows the device's images grouped into albums and lets the user open one album or add more
 * photos, then passes the chosen result back to its caller. onCreate reads can_edit and starts
 * loadAlbums. loadAlbums groups the images on a worker thread, then fills and orders albumNames
 * for AlbumAdapter on the main thread. Opening an album starts ChatPhotoListActivity (request
 * 101), whose OK result is forwarded before this screen ends. The add button starts
 * MediaScanActivity (request 103), whose picks addPickedImages merges into albums and marks with a
 * check.
 */
package cn.galvivo.module_chat.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvivo.basics.BaseActivity;
import cn.galvivo.module_chat.util.LocalImageLoader;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;

import app.ui.ColorRes;
import app.ui.dialog.DrawableRes2;
import app.ui.dialog.IdRes;
import app.ui.dialog.LayoutRes;

import app.util.ImageLoader;
import app.util.ViewTinter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.AppContext;

@Route(path = "/album/albumList")
public class ChatAlbumListActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Main-looper handler that the loader thread posts to, so that albumNames and the adapter are
     * updated on the UI thread.
     */
    public Handler mainHandler;
    public boolean loaded = false;
    public Thread loaderThread;
    public AlbumAdapter adapter;
    /**
     * Album folder name to image paths; null until the loader finishes, so readers check for null.
     */
    public Map<String, ArrayList<String>> albums = null;
    /**
     * Album names in display order, which the adapter indexes by position.
     */
    public ArrayList<String> albumNames = new ArrayList<>();
    public Map<String, Integer> covers = new HashMap<>();
    public boolean canEdit;

    /**
     * Interrupts the loader thread only if it is still alive and not already interrupted, then
     * drops the reference.
     */
    @Override
    public void finish() {
        super.finish();
        if (loaderThread != null && loaderThread.isAlive()) {
            if (!loaderThread.isInterrupted()) {
                loaderThread.interrupt();
                loaderThread = null;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101 is an album opened from onItemClick, and its OK data goes straight back to
        // this screen's caller. Request 103 is the picker from openMediaScan, whose "data" path
        // list is merged in.
        if(requestCode==101&&resultCode==RESULT_OK){
            setResult(resultCode, data);
            finish();
        }else if(requestCode==103&&resultCode==RESULT_OK){
            ArrayList<String> pickedImages=data.getStringArrayListExtra("data");
            addPickedImages(pickedImages);
        }
    }

    /**
     * Names of albums that received newly picked images; the adapter shows a check mark on these
     * rows.
     */
    public Set<String> selected = new HashSet<>();

    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.back) {
            finish();
        } else if (v.getId() == IdRes.addPhoto || v.getId() == IdRes.addPhotoIcon) {
            // Clears earlier check marks before picking, so that only albums touched by the coming
            // pick are marked.
            selected.clear();
            adapter.notifyDataSetChanged();
            openMediaScan();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The light status-bar flag and the status-bar colour are applied only on API 23 (M) or
        // later; older devices keep the default bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flag = getWindow().getDecorView().getSystemUiVisibility();
            flag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flag);
            this.getWindow().setStatusBarColor(this.getResources().getColor(ColorRes.statusBar));
        }
        setContentView(LayoutRes.activityAlbumList);
        ((Button) findViewById(IdRes.rightButton)).setVisibility(View.INVISIBLE);

        mainHandler = new Handler(Looper.getMainLooper());
        ListView listView = findViewById(IdRes.albumList);
        listView.setAdapter(adapter = new AlbumAdapter());
        listView.setOnItemClickListener(this);

        findViewById(IdRes.back).setOnClickListener(this);
        findViewById(IdRes.addPhotoIcon).setOnClickListener(this);
        findViewById(IdRes.addPhoto).setOnClickListener(this);

        ViewTinter.applyDefaultTint(findViewById(IdRes.addPhotoIcon));

        // can_edit is read before any album can be opened, since onItemClick forwards it.
        readCanEdit();
        loadAlbums();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opening an album clears its check mark; no screen opens while albums is still null.
        String albumName = albumNames.get(position);
        selected.remove(albumName);
        adapter.notifyDataSetChanged();
        if (albums != null) {
            ArrayList<String> images = albums.get(albumName);
            Intent intent = new Intent(this, ChatPhotoListActivity.class);
            intent.putExtra("key", albumName);
            intent.putExtra("mutil", false);
            intent.putExtra("can_edit", canEdit);
            startActivityForResult(intent, 101);
        }
    }

    public final void readCanEdit() {
        Intent intent = getIntent();
        canEdit = intent.getBooleanExtra("can_edit", false);
    }

    public final void addPickedImages(ArrayList<String> pickedImages) {
        if (pickedImages == null || pickedImages.isEmpty()) {
            return;
        }
        // Each path is filed under its parent folder name, e.g. /sdcard/DCIM/Camera/a.jpg goes
        // under Camera. Paths with no parent are dropped, and so are picks made before albums has
        // loaded.
        for (String pickedImage : pickedImages) {
            File imageFile = new File(pickedImage);
            String key = imageFile.getParentFile() == null ? null : imageFile.getParentFile().getName();
            if (key == null) {
                continue;
            }
            if (albums == null) {
                continue;
            }
            ArrayList<String> list = albums.get(key);
            // A folder not seen before becomes a new album placed first in albumNames.
            if (list == null) {
                list = new ArrayList<>();
                albums.put(key, list);
                albumNames.add(0, key);
            }
            // Inserting at the front makes the new image the album's cover, because getView shows
            // images.get(0).
            list.add(0, pickedImage);
            selected.add(key);
        }
        adapter.notifyDataSetChanged();
    }

    public final void loadAlbums() {
        // Grouping runs off the main thread; the posted Runnable then does all list ordering and
        // adapter notification on the UI thread.
        loaderThread = new Thread() {
            @Override
            public void run() {
                super.run();
                albums = LocalImageLoader.groupImagesByBucket(ChatAlbumListActivity.this);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        albumNames.addAll(albums.keySet());
                        // Largest album first: the comparator subtracts sizes, so an album of 50
                        // sorts before one of 30.
                        Collections.sort(albumNames, new Comparator<String>() {
                            @Override
                            public int compare(String lhs, String rhs) {
                                int lhsSize = albums.get(lhs).size();
                                int rhsSize = albums.get(rhs).size();
                                return rhsSize - lhsSize;
                            }
                        });

                        List<String> highPriority = new ArrayList<>();
                        List<String> priority = new ArrayList<>();
                        priority.add("download");
                        priority.add("qq");
                        priority.add("weixin");
                        priority.add("pictures");
                        priority.add("screenshots");
                        priority.add("camera");
                        // Matching is a case-insensitive substring test. Each match is inserted at
                        // index 0, so later keywords end up earlier: given Camera(50),
                        // Screenshots(30) and Download(10), the passes give [Download], then
                        // [Screenshots, Download], then [Camera, Screenshots, Download].
                        for (String p : priority) {
                            for (String name : albumNames) {
                                if (name.toLowerCase().contains(p)) {
                                    highPriority.add(0, name);
                                }
                            }
                        }
                        // Matched names are pulled out and put back at the head, and the other
                        // albums stay in size order.
                        albumNames.removeAll(highPriority);
                        albumNames.addAll(0, highPriority);
                        loaded = true;
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        };
        loaderThread.start();
    }

    public final void openMediaScan(){
        // Does nothing until albums has loaded. Every known image path goes to the picker as
        // already present, and the shared holder is cleared first so that entries from an earlier
        // pick do not carry over.
        if (albums != null) {
            ArrayList<String> haves = new ArrayList<>();
            for (String name : albums.keySet()) {
                ArrayList<String> images = albums.get(name);
                if (images != null) {
                    haves.addAll(images);
                }
            }
            Intent intent = new Intent(this, MediaScanActivity.class);
            intent.putExtra("type", "image");
            MediaScanActivity.VideoPicDataPath.INSTANCE.clear();
            MediaScanActivity.VideoPicDataPath.INSTANCE.setAlreadyHave(haves);
            startActivityForResult(intent, 103);
        }
    }


    public class AlbumAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return albumNames.size();
        }

        @Override
        public Object getItem(int position) {
            return albumNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new row looks up its views once and stores them under
            // viewHolderTag, and a reused row reads that holder back.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(AppContext.INSTANCE.getAppContext()).inflate(LayoutRes.itemAlbum, parent, false);
                holder = new ViewHolder();
                holder.thumbView = convertView.findViewById(IdRes.albumCover);
                holder.nameView = convertView.findViewById(IdRes.albumName);
                holder.countView = convertView.findViewById(IdRes.albumCount);
                holder.checkView = convertView.findViewById(IdRes.albumSelected);
                holder.rootView = convertView.findViewById(IdRes.albumHeader);
                convertView.setTag(IdRes.viewHolderTag, holder);
            } else {
                holder = (ViewHolder) convertView.getTag(IdRes.viewHolderTag);
            }

            String name = albumNames.get(position);
            // Known folder keywords get fixed labels, tested in this order, so a name containing
            // both download and camera shows the download label; any other name is shown as is.
            if (name.toLowerCase().contains("download")) {
                holder.nameView.setText("下载");
            } else if (name.toLowerCase().contains("qq")) {
                holder.nameView.setText("qq");
            } else if (name.toLowerCase().contains("weixin")) {
                holder.nameView.setText("微信");
            } else if (name.toLowerCase().contains("pictures")) {
                holder.nameView.setText("图片");
            } else if (name.toLowerCase().contains("screenshots")) {
                holder.nameView.setText("截图");
            } else if (name.toLowerCase().contains("camera")) {
                holder.nameView.setText("照相机");
            } else {
                holder.nameView.setText(name);
            }

            // The count shows 0 when albums has not loaded or has no entry for this name.
            List<String> images = albums == null ? null : albums.get(name);
            String count = images == null ? "0" : images.size() + "";
            holder.countView.setText(count);
            boolean selected = ChatAlbumListActivity.this.selected.contains(name);
            holder.checkView.setVisibility(selected ? View.VISIBLE : View.GONE);

            if (albums != null && images != null && !images.isEmpty()) {
                String url = images.get(0);
                ImageView thumbView = holder.thumbView;
                // The url tag skips reloading when a recycled row already shows this path;
                // otherwise the placeholder is shown while the image loads.
                if (!url.equals(thumbView.getTag(IdRes.imageUrlTag))) {
                    thumbView.setTag(IdRes.imageUrlTag, url);
                    thumbView.setImageResource(DrawableRes2.imagePlaceholder);
                    ImageLoader.loadPlaceholder(thumbView.getContext(), url, DrawableRes2.imagePlaceholder, thumbView);
                }
            } else {
                // An album with no images falls back to its covers entry. The "icon" tag makes any
                // later real path differ and reload. Glide is skipped once the activity is
                // finishing or destroyed.
                holder.thumbView.setTag(IdRes.imageUrlTag, "icon");
                if (!isFinishing() && !isDestroyed())
                    Glide.with(holder.thumbView.getContext())
                            .load(covers.get(name))
                            .into(holder.thumbView);
            }

            // Only the first row shows the header view.
            holder.rootView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

            return convertView;
        }

        public class ViewHolder {
            public ImageView thumbView;
            public TextView nameView;
            public TextView countView;
            public ImageView checkView;
            public View rootView;
        }
    }
}
