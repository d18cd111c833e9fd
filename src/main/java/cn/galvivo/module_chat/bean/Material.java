/*
 * Maps one row of the ORMLite table "material": each annotated field is a column, and the database
 * generates id on insert. The class also carries a few plain fields that ORMLite does not store,
 * so they reset to their initial values whenever a row is loaded. Several getters repair a null
 * column value by writing a default back into the field. After that, a later update of the same
 * object stores the default instead of null.
 */
package cn.galvivo.module_chat.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * The table name is fixed here, so renaming the class does not change the table.
 */
@DatabaseTable(tableName = "material")
public class Material implements Serializable {
    private static final long serialVersionUID = -1237037973399888250L;
    /**
     * generatedId means the database assigns id on create; leave it null on a new object, and
     * ORMLite writes the new key back into this field after create.
     */
    @DatabaseField(generatedId = true, canBeNull = false, unique = true, columnName = "id")
    private Integer id;
    /**
     * Indexed for lookups by id_in_server; it is nullable and not unique, so several rows may
     * share a value or have none.
     */
    @DatabaseField(columnName = "id_in_server", canBeNull = true, index = true)
    private Integer idInServer;
    @DatabaseField(columnName = "who_id", canBeNull = true)
    private Integer whoId;
    @DatabaseField(columnName = "fk_video_id_in_server", canBeNull = true)
    private Integer fkVideoIdInServer;
    @DatabaseField(columnName = "statuse_id", canBeNull = true)
    private Integer statuseId;

    @DatabaseField(columnName = "total_length", canBeNull = true)
    private Integer totalLength;
    @DatabaseField(columnName = "single_length", canBeNull = true)
    private Integer singleLength;
    @DatabaseField(columnName = "photo_min", canBeNull = true)
    private Integer photoMin;
    @DatabaseField(columnName = "photo_max", canBeNull = true)
    private Integer photoMax;

    @DatabaseField(columnName = "material_type", canBeNull = true)
    private Integer materialType;
    @DatabaseField(columnName = "renderer", canBeNull = true)
    private Integer renderer;

    @DatabaseField(columnName = "name", canBeNull = true)
    private String name;
    /**
     * canBeNull false makes material_code NOT NULL, so creating or updating a row with a null
     * materialCode fails; id is the only other column with that constraint.
     */
    @DatabaseField(columnName = "material_code", canBeNull = false)
    private String materialCode;
    @DatabaseField(columnName = "udid")
    private String udid;
    @DatabaseField(columnName = "seq")
    private String seq;

    @DatabaseField(columnName = "logo_path", canBeNull = true)
    private String logoPath;
    @DatabaseField(columnName = "logo_etag", canBeNull = true)
    private String logoEtag;
    @DatabaseField(columnName = "logo_url")
    public String logo_url;
    @DatabaseField(columnName = "mp4_path", canBeNull = true)
    public String mp4_path;
    @DatabaseField(columnName = "mp4_etag", canBeNull = true)
    public String mp4_etag;
    @DatabaseField(columnName = "mp4_url")
    public String mp4_url;
    @DatabaseField(columnName = "hd_mp4_path", canBeNull = true)
    public String hd_mp4_path;
    @DatabaseField(columnName = "hd_mp4_etag", canBeNull = true)
    public String hd_mp4_etag;
    @DatabaseField(columnName = "hd_mp4_url")
    public String hd_mp4_url;
    @DatabaseField(columnName = "config_path", canBeNull = true)
    private String configPath;
    @DatabaseField(columnName = "config_etag", canBeNull = true)
    private String configEtag;
    @DatabaseField(columnName = "tag_url", canBeNull = true)
    public String tag_url;

    @DatabaseField(columnName = "tags")
    private String tags;
    /**
     * Primitive float, so the column never holds null and an unset duration reads 0.
     */
    @DatabaseField(columnName = "duration")
    private float duration;
    @DatabaseField(columnName = "speed")
    private String speed;
    @DatabaseField(columnName = "frame_type")
    private Integer frameType;
    @DatabaseField(columnName = "event_id")
    private Integer eventId;

    @DatabaseField(columnName = "audit_state")
    private Integer auditState;

    /**
     * Column upload_to_studio backs the field uploadToStudo; ORMLite queries must use the column
     * string, not the field name.
     */
    @DatabaseField(columnName = "upload_to_studio")
    private Boolean uploadToStudo;
    @DatabaseField(columnName = "cut_by_myself")
    private Boolean cutByMyself;
    @DatabaseField(columnName = "vip_template")
    private Boolean vipTemplate;

    @DatabaseField(columnName = "downloaded")
    private Boolean downloaded;
    /**
     * uploaded starts true and published false on a new object, but a loaded row replaces both
     * with the stored value, which may be null; their getters pass null through.
     */
    @DatabaseField(columnName = "uploaded")
    private Boolean uploaded = true;
    @DatabaseField(columnName = "shared")
    private Boolean shared;
    @DatabaseField(columnName = "published")
    private Boolean published = false;

    @DatabaseField(columnName = "user_name", canBeNull = true)
    private String userName;
    @DatabaseField(columnName = "user_icon", canBeNull = true)
    private String userIcon;
    @DatabaseField(columnName = "user_id", canBeNull = true)
    private Integer userId;

    /**
     * Stamped with the construction time, so a new object gets the current time unless
     * setCreatedAt replaces it before create.
     */
    @DatabaseField(columnName = "created_at")
    private Date createdAt = new Date();
    @DatabaseField(columnName = "released_at")
    private Date releasedAt;
    @DatabaseField(columnName = "published_at")
    private Date publishedAt;
    @DatabaseField(columnName = "shared_at")
    private Date sharedAt;

    /**
     * Counts start at 0, and getPlayCount and getLikeCount also turn a loaded null into 0.
     */
    @DatabaseField(columnName = "play_count")
    private Integer playCount = 0;
    @DatabaseField(columnName = "like_count")
    private Integer likeCount = 0;

    /**
     * Primitive boolean column: false when unset, never null.
     */
    @DatabaseField(columnName = "faved")
    public boolean faved;

    private Integer downloadCount;
    public String info;
    private Boolean vipValidate = false;

    private Boolean selected = false;

    public Integer getAuditState() {
        return auditState;
    }

    public String getConfigEtag() {
        return configEtag;
    }

    public String getConfigPath() {
        return configPath;
    }

    /**
     * If the loaded row had no created_at, the first call stamps the current time into the field
     * and returns it. The value is then the time of that read, not of creation, and later calls
     * return the same Date.
     */
    public Date getCreatedAt() {
        if (createdAt == null) {
            this.createdAt = new Date();
        }
        return createdAt;
    }

    /**
     * Null becomes false and is kept, so after the first call the field itself is never null.
     */
    public Boolean getCutByMyself() {
        if (cutByMyself == null) {
            this.cutByMyself = false;
        }
        return cutByMyself;
    }

    public Integer getDownloadCount() {
        return downloadCount;
    }

    /**
     * Returns false for null but, unlike the repairing getters, leaves the field null, so an
     * update still writes NULL.
     */
    public Boolean getDownloaded() {
        return downloaded == null ? false : downloaded;
    }

    public float getDuration() {
        return duration;
    }

    public Integer getEventId() {
        return eventId;
    }

    public Integer getFkVideoIdInServer() {
        return fkVideoIdInServer;
    }

    public Integer getId() {
        return id;
    }

    public Integer getIdInServer() {
        return idInServer;
    }

    public String getInfo() {
        return info;
    }

    /**
     * Replaces a null likeCount with 0 in the field; a count of 5 is returned unchanged.
     */
    public Integer getLikeCount() {
        if (likeCount == null) {
            this.likeCount = 0;
        }
        return likeCount;
    }

    public String getLogoEtag() {
        return logoEtag;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public String getLogo_url() {
        return logo_url;
    }

    public String getMaterialCode() {
        return materialCode;
    }

    public Integer getMaterialType() {
        return materialType;
    }

    public String getName() {
        return name;
    }

    public Integer getPhotoMax() {
        return photoMax;
    }

    public Integer getPhotoMin() {
        return photoMin;
    }

    public Integer getPlayCount() {
        if (playCount == null) {
            this.playCount = 0;
        }
        return playCount;
    }

    /**
     * No null guard: a row whose published column is NULL makes this return null, and unboxing
     * that into a boolean throws NullPointerException.
     */
    public Boolean getPublished() {
        return published;
    }

    public Date getPublishedAt() {
        return publishedAt;
    }

    public Date getReleasedAt() {
        return releasedAt;
    }

    public Integer getRenderer() {
        return renderer;
    }

    /**
     * selected lives only in memory; null is replaced with false and kept.
     */
    public Boolean getSelected() {
        if (selected == null) {
            this.selected = false;
        }
        return selected;
    }

    public String getSeq() {
        return seq;
    }

    /**
     * For a row loaded with shared NULL, the first call sets the field to false and returns false;
     * if the object is then updated through ORMLite, false is written to the column.
     */
    public Boolean getShared() {
        if (shared == null) {
            this.shared = false;
        }
        return shared;
    }

    public Date getSharedAt() {
        return sharedAt;
    }

    public Integer getSingleLength() {
        return singleLength;
    }

    public String getSpeed() {
        return speed;
    }

    public Integer getStatuseId() {
        return statuseId;
    }

    public String getTags() {
        return tags;
    }

    public Integer getTotalLength() {
        return totalLength;
    }

    public String getUdid() {
        return udid;
    }

    public Boolean getUploadToStudo() {
        return uploadToStudo;
    }

    /**
     * Like getPublished, this can return null for a loaded row, even though a new object starts at
     * true.
     */
    public Boolean getUploaded() {
        return uploaded;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Null becomes false and is stored back, as in getShared.
     */
    public Boolean getVipTemplate() {
        if (vipTemplate == null) {
            this.vipTemplate = false;
        }
        return vipTemplate;
    }

    /**
     * vipValidate is not a column, so a freshly loaded object reads false here until
     * setVipValidate is called.
     */
    public Boolean getVipValidate() {
        return vipValidate;
    }

    public Integer getWhoId() {
        return whoId;
    }

    public void setAuditState(Integer auditstate) {
        this.auditState = auditstate;
    }

    public void setConfigEtag(String configEtag) {
        this.configEtag = configEtag;
    }

    public void setConfigPath(String configPath) {
        this.configPath = configPath;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setCutByMyself(Boolean cutByMyself) {
        this.cutByMyself = cutByMyself;
    }

    public void setDownloadCount(Integer downloadCount) {
        this.downloadCount = downloadCount;
    }

    public void setDownloaded(Boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setEventId(Integer eventId) {
        this.eventId = eventId;
    }

    public void setFkVideoIdInServer(Integer fkVideoIdInServer) {
        this.fkVideoIdInServer = fkVideoIdInServer;
    }

    public void setFrameType(Integer frametype) {
        this.frameType = frametype;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setIdInServer(Integer idInServer) {
        this.idInServer = idInServer;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setLikeCount(Integer likeCount) {
        this.likeCount = likeCount;
    }

    public void setLogoEtag(String logoEtag) {
        this.logoEtag = logoEtag;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    public void setLogo_url(String logo_url) {
        this.logo_url = logo_url;
    }

    public void setMaterialCode(String materialCode) {
        this.materialCode = materialCode;
    }

    public void setMaterialType(Integer materialType) {
        this.materialType = materialType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhotoMax(Integer photoMax) {
        this.photoMax = photoMax;
    }

    public void setPhotoMin(Integer photoMin) {
        this.photoMin = photoMin;
    }

    public void setPlayCount(Integer playCount) {
        this.playCount = playCount;
    }

    public void setPublished(Boolean published) {
        this.published = published;
    }

    public void setPublishedAt(Date publishedAt) {
        this.publishedAt = publishedAt;
    }

    public void setReleasedAt(Date releaseAt) {
        this.releasedAt = releaseAt;
    }

    public void setRenderer(Integer renderer) {
        this.renderer = renderer;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public void setShared(Boolean shared) {
        this.shared = shared;
    }

    public void setSharedAt(Date sharedAt) {
        this.sharedAt = sharedAt;
    }

    public void setSingleLength(Integer singleLength) {
        this.singleLength = singleLength;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public void setStatuseId(Integer statuseId) {
        this.statuseId = statuseId;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setTotalLength(Integer totalLength) {
        this.totalLength = totalLength;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setUploadToStudo(Boolean uploadToStudo) {
        this.uploadToStudo = uploadToStudo;
    }

    public void setUploaded(Boolean uploaded) {
        this.uploaded = uploaded;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVipTemplate(Boolean vipTemplate) {
        this.vipTemplate = vipTemplate;
    }

    public void setVipValidate(Boolean vipValidate) {
        this.vipValidate = vipValidate;
    }

    public void setWhoId(Integer whoId) {
        this.whoId = whoId;
    }
}
