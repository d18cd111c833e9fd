/*
 * Carries a share request across Android Parcels: target user, post, group and task ID lists,
 * trace and scene IDs, channel, picture URL and local picture path. writeToParcel and the Parcel
 * constructor form a pair, with each field written and read in the same order and with the same
 * kind of call. Adding or moving a field means changing both together, or every later field reads
 * the wrong data.
 */
package cn.galvivo.module_chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * @描述 组合分享的body
 */
public class RequestShareBody implements Parcelable {

    public String id;
    public String kind;
    public String dm_trace_id;
    public String dm_scene_id;
    public String dm_item_id;
    public String channel;
    public List<String> user_ids;
    public List<String> post_ids;
    public List<String> group_ids;
    public String picture_url;
    public String place;
    public String sharePicPath;
    public List<String> task_ids;

    /**
     * The no-arg constructor leaves every field null for callers to fill in.
     */
    public RequestShareBody() {
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public String toString() {
        return "RequestShareBody{" +
                "id='" + id + '\'' +
                ", kind='" + kind + '\'' +
                ", dm_trace_id='" + dm_trace_id + '\'' +
                ", dm_scene_id='" + dm_scene_id + '\'' +
                ", dm_item_id='" + dm_item_id + '\'' +
                ", channel='" + channel + '\'' +
                ", user_ids=" + user_ids +
                ", post_ids=" + post_ids +
                ", group_ids=" + group_ids +
                ", picture_url='" + picture_url + '\'' +
                ", place='" + place + '\'' +
                ", sharePicPath='" + sharePicPath + '\'' +
                ", task_ids=" + task_ids +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings and null lists are written with a marker, so they come back as null rather
        // than empty.
        dest.writeString(this.id);
        dest.writeString(this.kind);
        dest.writeString(this.dm_trace_id);
        dest.writeString(this.dm_scene_id);
        dest.writeString(this.dm_item_id);
        dest.writeString(this.channel);
        dest.writeStringList(this.user_ids);
        dest.writeStringList(this.post_ids);
        dest.writeStringList(this.group_ids);
        dest.writeString(this.picture_url);
        dest.writeString(this.place);
        dest.writeString(this.sharePicPath);
        dest.writeStringList(this.task_ids);
    }

    public RequestShareBody(Parcel in) {
        this.id = in.readString();
        this.kind = in.readString();
        this.dm_trace_id = in.readString();
        this.dm_scene_id = in.readString();
        this.dm_item_id = in.readString();
        this.channel = in.readString();
        // createStringArrayList returns a new ArrayList, or null when a null list was written.
        this.user_ids = in.createStringArrayList();
        this.post_ids = in.createStringArrayList();
        this.group_ids = in.createStringArrayList();
        this.picture_url = in.readString();
        this.place = in.readString();
        this.sharePicPath = in.readString();
        this.task_ids = in.createStringArrayList();
    }

    /**
     * Android looks this field up by the name CREATOR to rebuild objects, and createFromParcel
     * delegates to the Parcel constructor.
     */
    public static final Creator<RequestShareBody> CREATOR = new Creator<RequestShareBody>() {
        @Override
        public RequestShareBody createFromParcel(Parcel source) {
            return new RequestShareBody(source);
        }

        @Override
        public RequestShareBody[] newArray(int size) {
            return new RequestShareBody[size];
        }
    };
}
