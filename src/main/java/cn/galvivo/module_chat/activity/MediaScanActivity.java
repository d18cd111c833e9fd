/*
 * Shows a waiting screen while a background thread walks a directory tree for media files, echoes
 * each visited path on screen, and then returns the matches to the caller as an activity result.
 * onCreate picks the root directory and either a list of types or a single type. It also pulls the
 * matching earlier data from the VideoPicDataPath singleton and hands everything to startScan. The
 * scan thread posts its outcome back through the main-thread handler. The cancelled flag, set by
 * the back and cancel buttons, stops a result that arrives late from being delivered.
 */
package cn.galvivo.module_chat.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.galvivo.basics.BaseActivity;
import cn.galvivo.module_chat.bean.LocalAudioInfo;
import cn.galvivo.module_chat.util.FileScanner;

import app.ui.AnimRes;
import app.ui.ColorRes;
import app.ui.dialog.IdRes;
import app.ui.dialog.LayoutRes;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 聊天页面的选择多媒体的 等待扫描页面
 */

public class MediaScanActivity extends BaseActivity implements View.OnClickListener {

    private TextView pathView;
    private Button cancelButton;
    /**
     * True when the caller passes a "types" list; the result is then a per-type map under "datas",
     * otherwise a single list under "data".
     */
    private boolean multiType = true;

    private boolean cancelled = false;

    /**
     * Called from the scan thread for each visited file, so the text update is posted to the
     * main-thread handler instead of touching the view directly.
     */
    private FileScanner.FileVisitor scanListener = new FileScanner.FileVisitor() {
        @Override
        public void visit(final File file) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pathView.setText(file.getAbsolutePath());
                }
            });

        }
    };
    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper; both
     * the progress updates and the final result go through it.
     */
    private Handler handler = new Handler();

    @Override
    public void finish() {
        super.finish();
        // Slides the page down on close, pairing with the slide-up entry set in onCreate.
        overridePendingTransition(AnimRes.hold, AnimRes.page_bottom_out);
    }

    /**
     * 取消关闭扫描
     */

    private void cancel() {
        // Set before finish so that a scan completing afterwards neither sets a result nor
        // finishes again.
        cancelled = true;
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.iv_back || v.getId() == IdRes.btn_cancel) {
            cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= 23) {
            //1. 改变顶栏的颜色（不设置透明色）
            //2. 设置状态栏的文字变为深色
            int systemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            // ORs in the light-status-bar flag so the existing UI flags are kept; this flag exists
            // from API 23, which is why the version is checked.
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
            getWindow().setStatusBarColor(getResources().getColor(ColorRes.white));
        }

        setContentView(LayoutRes.activity_media_scan);
        overridePendingTransition(AnimRes.page_up_in, AnimRes.hold);
        String state = Environment.getExternalStorageState();
        // Without mounted external storage the method returns before any views are wired or a scan
        // starts.
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            return;
        }

        pathView = findViewById(IdRes.tv_path);
        cancelButton = findViewById(IdRes.btn_cancel);
        cancelButton.setOnClickListener(this);

        findViewById(IdRes.iv_back).setOnClickListener(this);


        String path = getIntent().getStringExtra("path");
        // A missing extra, or a path that is not an existing directory, falls back to the storage
        // root.
        if (path == null || !new File(path).isDirectory()) {
            // 默认是sd卡根路径
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        }

        // 多种类型检索
        List<String> existsList = null;
        HashMap<String, List<String>> existsMap = VideoPicDataPath.INSTANCE.getAlreadyHaves();
        // Multi-type mode uses the singleton's map as stored; single-type mode wraps the
        // singleton's list in a one-entry map keyed by that type, e.g. type "audio" gives {audio:
        // alreadyHave}.
        ArrayList<String> types = getIntent().getStringArrayListExtra("types");
        if (types == null) {
            multiType = false;
            existsList = VideoPicDataPath.INSTANCE.getAlreadyHave();
            String type = getIntent().getStringExtra("type");
            if (type != null) {
                types = new ArrayList<>();
                types.add(type);

                existsMap = new HashMap<>();
                existsMap.put(type, existsList);
            }
        }
        // Neither "types" nor "type" was supplied, so there is nothing to scan and the page closes
        // with no result.
        if (types == null) {
            finish();
            return;
        }

        startScan(path, types, existsMap);
    }

    private void finishWithList(ArrayList<?> list) {
        // Ignored after a cancel; otherwise the list, of paths or of LocalAudioInfo, goes back
        // under the "data" key.
        if (cancelled) return;
        Intent i = new Intent();
        i.putExtra("data", list);
        setResult(RESULT_OK, i);
        finish();
    }

    private void finishWithMap(HashMap<String, ArrayList<String>> map) {
        // Same cancel rule as finishWithList; the whole type-to-paths map goes back under "datas".
        if (cancelled) return;
        Intent i = new Intent();
        i.putExtra("datas", map);
        setResult(RESULT_OK, i);
        finish();
    }

    private void startScan(final String path, final List<String> types, final HashMap<String, List<String>> existsMap) {
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs the blocking file walk off the main thread; the returned map is keyed by
                // type.
                final HashMap<String, ArrayList<String>> map = FileScanner.findMediaFiles(path == null ? null : new File(path), types, existsMap, scanListener);
                if (multiType) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            finishWithMap(map);
                        }
                    });
                } else {
                    // In single-type mode the list holds only the one type added in onCreate.
                    final String type = types.get(0);
                    final ArrayList<String> list = map.get(type);
                    // Audio results become LocalAudioInfo objects here, still on the scan thread,
                    // because reading each duration blocks; other types return the raw paths.
                    boolean forAudio = "audio".equals(type);

                    final ArrayList<?> audioList = forAudio ? buildAudioList(list) : null;
                    final ArrayList<?> result = forAudio ? audioList : list;

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            finishWithList(result);
                        }
                    });
                }
            }
        });
        thread.start();
    }

    private ArrayList<LocalAudioInfo> buildAudioList(List<String> paths) {
        ArrayList<LocalAudioInfo> list = new ArrayList<>();
        for (String path : paths) {
            File file = new File(path);
            LocalAudioInfo info = new LocalAudioInfo();
            info.setPath(file.getAbsolutePath());
            info.setName(file.getName());
            File folder = file.getParentFile();
            if (folder != null) {
                info.setBucket(folder.getName());
            }
            // Each file gets its own player, released in finally whether prepare succeeds or
            // throws; a file that fails to open is logged and left out.
            MediaPlayer mp = null;
            try {
                mp = new MediaPlayer();
                mp.setDataSource(path);
                mp.prepare();
                // getDuration is in milliseconds, so integer division gives whole seconds: 29,999
                // ms becomes 29 and the file is skipped, while 30,000 ms becomes 30 and it is
                // kept.
                info.setLength(mp.getDuration() / 1000);
                if (info.getLength() >= 30) {//对音频的长度限制
                    list.add(info);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (mp != null) {
                    mp.release();
                }
            }
        }
        return list;
    }

    /**
     * Process-wide holder read by onCreate: the map in multi-type mode and the list in single-type
     * mode, both passed on to the scanner as existing entries.
     */
    public enum VideoPicDataPath {

        INSTANCE;

        private List<String> alreadyHave;
        private HashMap<String, List<String>> alreadyHaves;

        public void clear() {
            // Resets both holders to null; onCreate then passes along a null map or wraps a null
            // list.
            setAlreadyHave(null);
            setAlreadyHaves(null);
        }

        public List<String> getAlreadyHave() {
            return alreadyHave;
        }

        public HashMap<String, List<String>> getAlreadyHaves() {
            return alreadyHaves;
        }

        public void setAlreadyHave(List<String> alreadyHave) {
            this.alreadyHave = alreadyHave;
        }

        public void setAlreadyHaves(HashMap<String, List<String>> alreadyHaves) {
            this.alreadyHaves = alreadyHaves;
        }
    }
}
