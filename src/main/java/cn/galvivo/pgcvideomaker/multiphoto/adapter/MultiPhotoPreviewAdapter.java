/*
 * Binds each photo path to a zoomable image and opens a bottom-sheet menu on long press. The path
 * from there runs through DeleteClickListener, then the permission request, then
 * StoragePermissionCallback.onGranted, and finally saveImage. saveImage downloads the photo on a
 * background pool, copies it into the camera directory, shows the result as a toast and closes the
 * menu. photoPaths is the caller's list, so removals made by the activity show up here once it
 * calls the notify methods.
 */
package cn.galvivo.pgcvideomaker.multiphoto.adapter;

import static com.bumptech.glide.request.target.Target.SIZE_ORIGINAL;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.galvivo.module_chat.util.CdnUrlUtil;
import cn.galvivo.pgcvideomaker.R;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.FileUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.util.List;

import me.panpf.sketch.SketchImageView;

import app.AppContext;

import app.util.DensityUtils;
import app.util.HashUtil;
import app.util.ImageLoader;
import app.util.StoragePaths;
import app.util.StringUtils;
import util.ToastUtils2;
import app.util.Logger;
import app.util.ViewHelper;

public class MultiPhotoPreviewAdapter extends RecyclerView.Adapter<MultiPhotoPreviewAdapter.ImageViewHolder> {

    /**
     * Created on the first showMenu call and reused for later ones.
     */
    public BottomSheetDialog actionDialog;
    public Context context;
    public List<String> photoPaths;

    public MultiPhotoPreviewAdapter(Context context, List<String> photos) {
        this.context = context;
        this.photoPaths = photos;
    }

    @Override
    public int getItemCount() {
        return photoPaths.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final ImageViewHolder holder, int position) {
        ImageLoader.loadPlaceholder(context, photoPaths.get(position), 0, holder.image);
        holder.image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Shows no menu for a non-Activity context or an activity that is finishing or
                // destroyed. It always returns false, so the long press is never consumed.
                if (context instanceof Activity) {
                    boolean activityDestroyed = ((Activity) context).isFinishing();
                    boolean activityDestroyed1 = ((Activity) context).isDestroyed();
                    if (activityDestroyed || activityDestroyed1) {
                        return false;
                    }
                    // getAdapterPosition is read at press time, so it reflects removals made after
                    // this holder was bound.
                    showMenu(holder.getAdapterPosition());
                }
                return false;
            }
        });
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.multi_photo_preview_item, viewGroup, false);
        return new ImageViewHolder(view);
    }


    /**
     * Runs on ThreadUtils' IO pool. doInBackground turns every outcome into a message string, and
     * onPostExecute shows it on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    public final void saveImage(final int position) {
        new AsyncTask<Void, Void, String>() {
            @SuppressLint("StaticFieldLeak")
            @Override
            public String doInBackground(Void... params) {
                // A non-Activity context skips all of this and falls through to the generic
                // failure message at the end.
                if (context instanceof Activity) {
                    boolean activityDestroyed = ((Activity) context).isFinishing();
                    boolean activityDestroyed1 = ((Activity) context).isDestroyed();
                    if (activityDestroyed || activityDestroyed1) {
                        return "图片下载失败";
                    }

                    String url = photoPaths.get(position);
                    if (url.isEmpty()) {
                        return "文件路径错误";
                    }

                    // Paths that do not start with "http" are treated as relative and expanded to
                    // full URLs by CdnUrlUtil.
                    if (!url.startsWith("http")) {
                        url = CdnUrlUtil.toFullUrl(url);
                    }

                    if (StringUtils.isNotBlankString(url)) {
                        // Asks Glide for the original-size file. future.get blocks this worker
                        // thread until it is cached, and any failure lands in the catch below.
                        FutureTarget<File> future = Glide.with(context)
                                .download(url)
                                .submit(SIZE_ORIGINAL, SIZE_ORIGINAL);
                        try {
                            File cacheFile = future.get();
                            // The file name comes from the content's MD5, so saving the same image
                            // twice maps to the same "<md5>.jpg" and stops with the already-exists
                            // message instead of copying again.
                            String md5 = HashUtil.fileMd5(cacheFile.getAbsolutePath());

                            String pathDir = StoragePaths.cameraDir;

                            File file;
                            // Only URLs ending in ".gif" keep that extension; every other image is
                            // named ".jpg" whatever its real format.
                            if (url.endsWith(".gif")) {
                                file = new File(pathDir, md5 + ".gif");
                            } else {
                                file = new File(pathDir, md5 + ".jpg");
                            }

                            if (file.exists()) {
                                return "图片已存在";
                            }

                            // After a successful copy it broadcasts a media-scan intent for the
                            // file and also calls saveToGallery, so the image can appear in the
                            // gallery.
                            if (FileUtils.copy(cacheFile, file)) {
                                Uri uri = Uri.fromFile(file);
                                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                                DensityUtils.saveToGallery(AppContext.INSTANCE.getAppContext(), file.getPath());
                                return "图片已保存至 " + pathDir;
                            } else {
                                return "图片保存失败，请检查权限";
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                            return "图片下载失败";
                        }
                    }
                }
                return "图片下载失败";
            }

            @Override
            public void onPostExecute(String s) {
                super.onPostExecute(s);
                ToastUtils2.showLong(s);
                // Closes the long-press menu once the result has been shown.
                if (actionDialog.isShowing()) {
                    actionDialog.dismiss();
                }
            }
        }.executeOnExecutor(ThreadUtils.getIoPool());
    }

    public final void showMenu(int position) {
        if (actionDialog == null) {
            actionDialog = new BottomSheetDialog(context);

        }
        actionDialog.show();
        // Inflates a fresh menu view on every call, replacing the dialog's content, so the confirm
        // listener always carries the position just pressed.
        View menuView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.multi_photo_preview_inner_action_dialog, null);
        final TextView confirm = menuView.findViewById(R.id.confirm);
        TextView cancel = menuView.findViewById(R.id.cancel);

        // Confirm starts the permission request that leads to saveImage for this position.
        confirm.setOnClickListener(new DeleteClickListener(this, position));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewHelper.disableClickBriefly(v);
                actionDialog.dismiss();
            }
        });

        actionDialog.setContentView(menuView);
    }

    /**
     * Each holder's image has zoom turned on once, when the holder is created.
     */
    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        public SketchImageView image;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            image.setZoomEnabled(true);
        }
    }
}
