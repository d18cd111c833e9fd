/*
 * Video is a row of the ORMLite "video" table, built on Slide and holding draft, studio, upload
 * and author-status data for one work. Fields marked with DatabaseField are stored in columns.
 * oss_video, projectId, the two material lists, the usable-code set and needReUpload have no
 * annotation, so they live only in memory. Several getters replace a null field with a default and
 * store it back, so later reads see that default. These getters cover denyReference as false, race
 * as "video", backgroundPublished as false, duration as 0, followState as 0 and the usable-code
 * set as an empty HashSet.
 */
package cn.galvivo.message.bean;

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

    @DatabaseField(columnName = "config_path")
    private String configPath;

    @DatabaseField(columnName = "config_etag")
    private String configEtag;

    @DatabaseField(columnName = "tags")
    private String tags;//逗号分割的字幕字符串列表

    @DatabaseField(columnName = "scenes")
    private String scenes;//安装顺序,进行分割

    @DatabaseField(columnName = "released_at")
    private Date releasedAt;

    @DatabaseField(columnName = "studio_id")
    private Integer studioId;//工作室id

    /**
     * A new Video starts with true here, but getDenyReference turns a null value into false, so a
     * null read back from storage ends up as false, not true.
     */
    @DatabaseField(columnName = "deny_reference")
    private Boolean denyReference = true; //是否禁止引用

    @DatabaseField(columnName = "upload_to_studio")
    private Boolean uploadToStudio = false;//是否上传到工作室

    @DatabaseField(columnName = "cat_id")
    private String catId;// 新版工作室ui 带的分类id

    @DatabaseField(columnName = "local_photos")//如果为本地草稿时保存使用的图片（创作中心）
    private String localPhotos;

    @DatabaseField(columnName = "cats")
    private String cats;//工作室分类
    @DatabaseField(columnName = "local_song")
    private String localSong;//本地视频的配乐

    @DatabaseField(columnName = "status_kind")
    private String statusKind;//要显示的kind 用来区分按钮

    @DatabaseField(columnName = "status_user_id")
    private Integer statusUserId;

    @DatabaseField(columnName = "status_user_name")
    private String statusUserName;

    @DatabaseField(columnName = "status_user_icon")
    private String statusUserIcon;//用户头像

    @DatabaseField(columnName = "status_user_gender")
    private String statusUserGender;//1是男 -1是女
    @DatabaseField(columnName = "comment_recently")
    private String commentRecently;//评论

    @DatabaseField(columnName = "race")
    private String race;

    @DatabaseField(columnName = "self_background")
    private String selfBackground;//自定义背景

    @DatabaseField(columnName = "scene_published")
    private Boolean scenePublished;//是否发布过场景

    @DatabaseField(columnName = "background_published")
    private Boolean backgroundPublished;//是否发布过背景

    @DatabaseField(columnName = "create_type") //1-7日图 2-7日文 3-7日设 4-7日试 5-字幕微语 6-漫画风
    private Integer createType;

    @DatabaseField(columnName = "duration")
    private Integer duration;//视频时长（毫秒）

    @DatabaseField(columnName = "mold_id")
    private String moldId;//新做法下的moldId

    @DatabaseField(columnName = "user_text")
    private String userText;//用户输入的内容

    @DatabaseField(columnName = "mold_drama_id")
    private String moldDramaId;//新做法下的moldDramaId

    @DatabaseField(columnName = "user_vip")
    private String userVip;//是否是vip

    @DatabaseField(columnName = "follow_state")
    private Integer followState;//当是用户kind下的对象时， 该对象对应的用户的关注状态 1-互相关注 2-已关注 0-无关系 -1-已拉黑

    /**
     * screened starts as true on a new object and has no null fallback in its getter, so a null
     * stays null.
     */
    @DatabaseField(columnName = "screened")
    private Boolean screened = true;//作品审核状态 (草稿第一次上传审核失败时使用，代表着此作品永远被屏蔽)

    @DatabaseField(columnName = "work_id")
    private String workId;//草稿箱内标识本草稿

    /**
     * This field has no DatabaseField annotation, so it is not written to the video table and
     * reverts to 0 on each object loaded from it.
     */
    private Integer oss_video = 0;//当前视频的上传方式  0-七牛上传  1-oss上传

    @DatabaseField(columnName = "is_uploaded_cloud_storage")
    private Boolean isUploadedCloudStorage = false;//只有未发布的作品才用到，标识是否上传过七牛云(或ossV2)

    private String projectId;//下载好的作品包id

    private List<Material> selfMaterials = new ArrayList<>();//素材信息

    private List<Material> referMaterials = new ArrayList<>();//引用素材信息

    /**
     * This set is not initialized; getUseableMaterialCodeSet creates it on first use.
     */
    private Set<String> useableMaterialCodeSet;//可以使用的(已下载的)素材 仅使用在作品列表中,标识当前作品看是否可以被编辑。

    private boolean needReUpload = false;//当前作品是否需要重新上传

    private static final long serialVersionUID = -8240469393815306236L;

    /**
     * ORMLite builds objects of a table class through a no-argument constructor when reading rows,
     * so this constructor must remain.
     */
    public Video() {
    }

    public Boolean getScreened() {
        return screened;
    }

    public void setScreened(Boolean screened) {
        this.screened = screened;
    }

    /**
     * This overrides the accessor declared higher in the hierarchy, so callers holding a Slide
     * read this class's unpersisted field.
     */
    @Override
    public Integer getOss_video() {
        return oss_video;
    }

    @Override
    public void setOss_video(Integer oss_video) {
        this.oss_video = oss_video;
    }

    public Boolean getUploadedCloudStorage() {
        return isUploadedCloudStorage;
    }

    public void setUploadedCloudStorage(Boolean uploadedCloudStorage) {
        isUploadedCloudStorage = uploadedCloudStorage;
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
     * The null check writes false back into the field, so toString and later calls see false once
     * this getter has run.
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

    public String getLocalSong() {
        return localSong;
    }

    public void setLocalSong(String localSong) {
        this.localSong = localSong;
    }

    public String getLocalPhotos() {
        return localPhotos;
    }

    public void setLocalPhotos(String localPhotos) {
        this.localPhotos = localPhotos;
    }

    /**
     * A null race becomes "video" and is stored, so a Video whose race was never set reports
     * itself as a video.
     */
    @Override
    public String getRace() {
        if (race == null) {
            race = "video";
        }
        return race;
    }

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
     * A null value becomes false and is kept, the same pattern as getDenyReference.
     */
    public Boolean getBackgroundPublished() {
        if (backgroundPublished == null) {
            backgroundPublished = false;
        }
        return backgroundPublished;
    }

    public void setBackgroundPublished(Boolean backgroundPublished) {
        this.backgroundPublished = backgroundPublished;
    }

    /**
     * A null duration becomes 0 and is kept, so callers always receive a non-null Integer they can
     * unbox.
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

    public String getUserText() {
        return userText;
    }

    public void setUserText(String userText) {
        this.userText = userText;
    }

    @Override
    public String getUserVip() {
        return userVip;
    }

    @Override
    public void setUserVip(String userVip) {
        this.userVip = userVip;
    }

    /**
     * A null followState becomes 0 and is kept, so unboxing the result never throws.
     */
    @Override
    public Integer getFollowState() {
        if (followState == null) {
            followState = 0;
        }
        return followState;
    }

    @Override
    public void setFollowState(Integer followState) {
        this.followState = followState;
    }

    public String getWorkId() {
        return workId;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    /**
     * The live list is returned, not a copy, so adding to it changes this Video. The setter
     * accepts null, which would then be returned here.
     */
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

    /**
     * When StringUtils.isEmpty reports the set as empty, a new HashSet is created and stored.
     * Callers therefore always get a non-null set, and additions through it stay on this Video.
     */
    public Set<String> getUseableMaterialCodeSet() {
        if (StringUtils.isEmpty(useableMaterialCodeSet)) {
            useableMaterialCodeSet = new HashSet<>();
        }
        return useableMaterialCodeSet;
    }

    public void setUseableMaterialCodeSet(Set<String> useableMaterialCodeSet) {
        this.useableMaterialCodeSet = useableMaterialCodeSet;
    }

    public boolean isNeedReUpload() {
        return needReUpload;
    }

    public void setNeedReUpload(boolean needReUpload) {
        this.needReUpload = needReUpload;
    }

    /**
     * toString reads fields directly, not through the getters, so a null duration or race prints
     * as null until its getter has filled in the default. projectId is not included.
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
