/*
 * Looks up one video in MediaStore by its exact DATA path, newest modification first. It builds a
 * MediaInfo from the first matching row, with the id, display name and duration in seconds. Width
 * and height are not set here.
 */
package app.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import cn.galvivo.module_publish.model.bean.MediaInfo;

public class MediaInfoQuery {
    public static MediaInfo queryVideoInfo(Context context, String videoPath) {
        String[] projection = { // 定义查询的字段
                MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.DISPLAY_NAME};
        // 获取内容提供者的解析者
        ContentResolver resolver = context.getContentResolver();
        // 调用api查询数据
        Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection,
                MediaStore.Video.Media.DATA + "=?",
                new String[]{videoPath},
                MediaStore.Video.Media.DATE_MODIFIED + " DESC");   // " DESC" 表示降序排列
        MediaInfo vi = null;
        if (cursor != null) {
            // Only the first row is used, because the loop breaks after building it.
            while (cursor.getCount() > 0 && cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                String videoName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                // DURATION is in milliseconds, so 12345 becomes 12.345 seconds.
                float duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)) * 1f / 1000f;
                vi = new MediaInfo();
                vi.type = "video";
                vi.id = id;
                vi.videoPath = videoPath;
                vi.duration = duration;
                vi.name = videoName;
                break;
            }
            //关闭cursor
            cursor.close();
        }
        // Null when the query returns no cursor or no matching row.
        return vi;
    }
}
