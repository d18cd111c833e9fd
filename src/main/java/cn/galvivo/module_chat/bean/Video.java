/*
 * Describes a video that ORMLite stores in the "video" table, adding video-specific columns on top
 * of what it inherits from Slide. Fields annotated with @DatabaseField are persisted; the material
 * lists, the material code set, projectId, oss_video and needReUpload live only in memory. Several
 * getters turn a null field into a default and store it back, so reading a value can change later
 * toString output. It overrides the inherited accessors for category, race, vip, follow state and
 * oss_video so these values sit in Video's own fields.
 */
package cn.galvivo.module_chat.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.util.StringUtils;

@DatabaseTable(tableName = "video")
public class Video extends Slide {

    /**
     * Explicit UID so serialized Videos stay readable only as long as this value is unchanged.
     */
    private static final long serialVersionUID = -8240469393815306236L;

    @DatabaseField(columnName = "cat_id")
    private String catId;

    @DatabaseField(columnName = "user_vip")
    private String userVip;

    @DatabaseField(columnName = "tags")
    private String tags;

    @DatabaseField(columnName = "scenes")
    private String scenes;

    @DatabaseField(columnName = "released_at")
    private Date releasedAt;

    @DatabaseField(columnName = "studio_id")
    private Integer studioId;

    /**
     * New objects start with true, yet getDenyReference maps null to false. A row whose column is
     * null therefore reads false, while a freshly built Video reads true.
     */
    @DatabaseField(columnName = "deny_reference")
    private Boolean denyReference = true;

    @DatabaseField(columnName = "upload_to_studio")
    private Boolean uploadToStudio = false;

    @DatabaseField(columnName = "cats")
    private String cats;

    @DatabaseField(columnName = "local_photos")
    private String localPhotos;

    @DatabaseField(columnName = "local_song")
    private String localSong;

    @DatabaseField(columnName = "status_kind")
    private String statusKind;

    @DatabaseField(columnName = "status_user_id")
    private Integer statusUserId;

    @DatabaseField(columnName = "status_user_name")
    private String statusUserName;

    @DatabaseField(columnName = "status_user_icon")
    private String statusUserIcon;

    @DatabaseField(columnName = "status_user_gender")
    private String statusUserGender;

    @DatabaseField(columnName = "comment_recently")
    private String commentRecently;

    @DatabaseField(columnName = "race")
    private String race;

    @DatabaseField(columnName = "self_background")
    private String selfBackground;

    @DatabaseField(columnName = "scene_published")
    private Boolean scenePublished;

    @DatabaseField(columnName = "background_published")
    private Boolean backgroundPublished;

    @DatabaseField(columnName = "create_type")
    private Integer createType;

    @DatabaseField(columnName = "duration")
    private Integer duration;

    @DatabaseField(columnName = "mold_id")
    private String moldId;

    @DatabaseField(columnName = "user_text")
    private String userText;

    @DatabaseField(columnName = "mold_drama_id")
    private String moldDramaId;

    @DatabaseField(columnName = "follow_state")
    private Integer followState;

    /**
     * Defaults to true, but getScreened has no null fallback, so a null from setScreened or from
     * the database is returned as is.
     */
    @DatabaseField(columnName = "screened")
    private Boolean screened = true;

    @DatabaseField(columnName = "work_id")
    private String workId;

    @DatabaseField(columnName = "config_path")
    private String configPath;

    @DatabaseField(columnName = "config_etag")
    private String configEtag;
    private String projectId;
    private Integer oss_video = 0;
    /**
     * Persisted upload flag that starts false; its accessors drop the "is" prefix
     * (setUploadedCloudStorage/getUploadedCloudStorage).
     */
    @DatabaseField(columnName = "is_uploaded_cloud_storage")
    private Boolean isUploadedCloudStorage = false;

    /**
     * Both material lists start empty rather than null and are kept only in memory; their setters
     * replace the list reference, so a null passed in is exactly what the getters then return.
     */
    private List<Material> selfMaterials = new ArrayList<>();

    private List<Material> referMaterials = new ArrayList<>();

    /**
     * No-argument constructor that ORMLite needs to build objects from rows; it sets nothing
     * beyond the field initializers.
     */
    public Video() {
    }



    /**
     * Created on demand by getUseableMaterialCodeSet and never persisted.
     */
    private Set<String> useableMaterialCodeSet;

    /**
     * In-memory flag only, so it is false on every new or table-loaded Video until set.
     */
    private boolean needReUpload = false;

    public boolean isNeedReUpload() {
        return needReUpload;
    }

    public void setNeedReUpload(boolean needReUpload) {
        this.needReUpload = needReUpload;
    }

    /**
     * Replaces the field with a new HashSet whenever StringUtils.isEmptyCollection flags it. The
     * caller gets a mutable set to fill in place, and that set is kept on the object for later
     * calls.
     */
    public Set<String> getUseableMaterialCodeSet() {
        if (StringUtils.isEmptyCollection(this.useableMaterialCodeSet)) {
            this.useableMaterialCodeSet = new HashSet<>();
        }

        return useableMaterialCodeSet;
    }

    public void setUseableMaterialCodeSet(Set<String> useableMaterialCodeSet) {
        this.useableMaterialCodeSet = useableMaterialCodeSet;
    }

    public String getConfigPath() {
        return configPath;
    }

    public void setConfigPath(String configPath) {
        this.configPath = configPath;
    }

    public String getConfigEtag() {
        return configEtag;
    }

    public void setConfigEtag(String configEtag) {
        this.configEtag = configEtag;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getScenes() {
        return scenes;
    }

    public void setScenes(String scenes) {
        this.scenes = scenes;
    }

    /**
     * Turns null into false and writes it back; for example, after setDenyReference(null) this
     * returns false, not the initial true.
     */
    public Boolean getDenyReference() {
        if (denyReference == null) {
            denyReference = false;
        }
        return denyReference;

    }

    public void setDenyReference(Boolean denyReference) {
        this.denyReference = denyReference;
    }

    /**
     * Overrides the inherited accessor so the category id lives in Video's own persisted cat_id
     * column.
     */
    @Override
    public String getCatId() {
        return catId;
    }

    @Override
    public void setCatId(String catId) {
        this.catId = catId;
    }


    public String getCats() {
        return cats;
    }

    public void setCats(String cats) {
        this.cats = cats;
    }

    public String getLocalPhotos() {
        return localPhotos;
    }

    public void setLocalPhotos(String localPhotos) {
        this.localPhotos = localPhotos;
    }

    public String getLocalSong() {
        return localSong;
    }

    public void setLocalSong(String localSong) {
        this.localSong = localSong;
    }

    /**
     * The overridden setter writes Video's race field; getRace supplies "video" when it is null.
     */
    @Override
    public void setRace(String race) {
        this.race = race;
    }

    public String getSelfBackground() {
        return selfBackground;
    }

    public void setSelfBackground(String selfBackground) {
        this.selfBackground = selfBackground;
    }

    /**
     * Null becomes false and is stored back.
     */
    public Boolean getBackgroundPublished() {
        if(backgroundPublished == null){
            backgroundPublished = false;
        }
        return backgroundPublished;
    }

    public void setBackgroundPublished(Boolean backgroundPublished) {
        this.backgroundPublished = backgroundPublished;
    }


    /**
     * A null duration becomes 0 and is kept, so arithmetic on the result never unboxes null.
     */
    public Integer getDuration() {
        if (duration == null) {
            duration = 0;
        }
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }


    public List<Material> getSelfMaterials() {
        return selfMaterials;
    }

    public void setSelfMaterials(List<Material> selfMaterials) {
        this.selfMaterials = selfMaterials;
    }

    public List<Material> getReferMaterials() {
        return referMaterials;
    }

    public void setReferMaterials(List<Material> referMaterials) {
        this.referMaterials = referMaterials;
    }

    @Override
    public void setUserVip(String userVip) {
        this.userVip = userVip;
    }

    @Override
    public String getUserVip() {
        return userVip;
    }


    @Override
    public void setFollowState(Integer followState) {
        this.followState = followState;
    }

    /**
     * Video keeps its own persisted follow_state column; a null reads as 0 and is written back.
     */
    @Override
    public Integer getFollowState() {
        if (followState == null) {
            followState = 0;
        }
        return followState;
    }

    public String getUserText() {
        return userText;
    }

    public void setUserText(String userText) {
        this.userText = userText;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }

    public String getWorkId() {
        return workId;
    }


    public Boolean getScreened() {
        return screened;
    }

    public void setScreened(Boolean screened) {
        this.screened = screened;
    }

    /**
     * Overrides the inherited accessor; the value is held in memory only and starts at 0.
     */
    @Override
    public void setOss_video(Integer oss_video) {
        this.oss_video = oss_video;
    }

    @Override
    public Integer getOss_video() {
        return oss_video;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setUploadedCloudStorage(Boolean uploadedCloudStorage) {
        isUploadedCloudStorage = uploadedCloudStorage;
    }

    public Boolean getUploadedCloudStorage() {
        return isUploadedCloudStorage;
    }
    /**
     * A null race is filled with "video" and kept, so a Video whose race was never set reports
     * "video".
     */
    @Override
    public String getRace() {
        if (race == null) {
            race = "video";
        }
        return race;
    }

    /**
     * Built by hand from Video's own fields, read directly rather than through getters. Values the
     * getters would default (race, duration, denyReference) print as null until a getter has run.
     * Material lists print through their elements' toString, and a field added to Video appears
     * here only if it is listed by hand.
     */
    @Override
    public String toString() {
        return "Video{" +
                "configPath='" + configPath + '\'' +
                ", configEtag='" + configEtag + '\'' +
                ", tags='" + tags + '\'' +
                ", scenes='" + scenes + '\'' +
                ", releasedAt=" + releasedAt +
                ", studioId=" + studioId +
                ", denyReference=" + denyReference +
                ", uploadToStudio=" + uploadToStudio +
                ", catId='" + catId + '\'' +
                ", localPhotos='" + localPhotos + '\'' +
                ", cats='" + cats + '\'' +
                ", localSong='" + localSong + '\'' +
                ", statusKind='" + statusKind + '\'' +
                ", statusUserId=" + statusUserId +
                ", statusUserName='" + statusUserName + '\'' +
                ", statusUserIcon='" + statusUserIcon + '\'' +
                ", statusUserGender='" + statusUserGender + '\'' +
                ", commentRecently='" + commentRecently + '\'' +
                ", race='" + race + '\'' +
                ", selfBackground='" + selfBackground + '\'' +
                ", scenePublished=" + scenePublished +
                ", backgroundPublished=" + backgroundPublished +
                ", createType=" + createType +
                ", duration=" + duration +
                ", moldId='" + moldId + '\'' +
                ", userText='" + userText + '\'' +
                ", moldDramaId='" + moldDramaId + '\'' +
                ", userVip='" + userVip + '\'' +
                ", followState=" + followState +
                ", screened=" + screened +
                ", workId='" + workId + '\'' +
                ", oss_video=" + oss_video +
                ", isUploadedCloudStorage=" + isUploadedCloudStorage +
                ", selfMaterials=" + selfMaterials +
                ", referMaterials=" + referMaterials +
                ", useableMaterialCodeSet=" + useableMaterialCodeSet +
                ", needReUpload=" + needReUpload +
                '}';
    }

}
