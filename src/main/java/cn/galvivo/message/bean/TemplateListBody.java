/*
 * Serializable data holders for a template list: the outer body carries the list in table plus an
 * optional background link in MoreTemplate. Each TemplateItem mixes template metadata and cover
 * geometry with client-side flags for local, downloading, selected and progress. Custom
 * writeObject and readObject carry the org.json route across Java serialization as text. equals
 * and hashCode identify an item only by its id and its three config fields.
 */
package cn.galvivo.message.bean;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Neither field is initialized, so a body built or read without them holds null for table and
 * more_template, and readers must check before iterating.
 */
public class TemplateListBody implements Serializable {

    /**
     * table : [{"template_id":1,"name":"背景","code":"background","logo_path":"logo_path","vip_only":true}]
     */

    public MoreTemplate more_template;
    public List<TemplateItem> table;

    /**
     * The client-side flags isLocal, isDownLoading, isSelect and downLoadProgress live beside the
     * template data but take no part in equals or hashCode.
     */
    public static class TemplateItem implements Serializable {
        private static final long serialVersionUID = 7782468640598487070L;

        /**
         * code : 模板标识
         * template_id : 模板id
         * name : 模板名称
         * vip_only: true // 是否是 vip 专属
         * tag_path : // 标签
         * tag_url : // 标签url地址
         * available: false // 是否可用
         * alert_msg : 弹框提示信息
         * config_etag : "" // 基础配置校验码
         * config_path : "" // 基础配置路径
         * config_url: "" // 基础配置下载 url
         * route: {  path: "", args: {} } // 路由：path 路由路径，args 路由参数
         * is_new: 1 // 该模板是否最新
         * cover_config: {
         * "size": {
         * "width": 1080,
         * "height": 1920
         * },
         * "rect": {
         * "x": 0,
         * "y": 0,
         * "width": 1080,
         * "height": 1920
         * }
         * }
         */
        public int template_id;
        public String name;
        public String code;
        public String cover_path;
        public String logo_path;
        public boolean vip_only;
        public boolean available;
        public String alert_msg;
        public String config_etag;
        public String config_path;
        public String config_url;
        public String cloud_code;
        public String tag_path;
        public String tag_url;
        /**
         * Held as an org.json JSONObject; that class does not implement Serializable, so
         * writeObject stores it as JSON text and readObject rebuilds it.
         */
        public JSONObject route;
        public String cover_url;
        public int is_new;
        public CoverConfig cover_config;
        public boolean isLocal;
        public boolean isDownLoading;
        public boolean isSelect;
        public String title;//预览标题
        public String content;//预览文案
        public int downLoadProgress;   //下载进度
        public String audio_id;
        public String audio_name;

        public String kind;

        /**
         * route is nulled before defaultWriteObject so the default pass never reaches the
         * JSONObject, which would fail with NotSerializableException. The finally block puts it
         * back even if writing throws, so the live item keeps its route.
         */
        private void writeObject(ObjectOutputStream out) throws IOException {
            JSONObject r = route;
            route = null;
            try {
                out.defaultWriteObject();
            } finally {
                route = r;
            }
            // The text goes after the default fields, and readObject must read in this same order;
            // a null route is written as a null reference, so it comes back as null rather than an
            // empty object.
            out.writeObject(r == null ? null : r.toString());
        }

        /**
         * defaultReadObject restores route as null, because it was null when written, and then the
         * trailing string rebuilds it. Malformed text raises JSONException, which is wrapped in
         * IOException so the failure surfaces as an ordinary stream error.
         */
        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            String s = (String) in.readObject();
            try {
                route = s == null ? null : new JSONObject(s);
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }

        /**
         * Neither size nor rect is initialized, so either can be null when the cover data is
         * absent.
         */
        public static class CoverConfig implements Serializable {


            public static class CoverSize implements Serializable {
                /**
                 * width : 1080
                 * height : 1920
                 */

                public int width;
                public int height;
            }

            public static class CoverRect implements Serializable {
                /**
                 * x : 0
                 * y : 0
                 * width : 1080
                 * height : 1920
                 */

                public int x;
                public int y;
                public int width;
                public int height;
            }

            /**
             * size : {"width":1080,"height":1920}
             * rect : {"x":0,"y":0,"width":1080,"height":1920}
             */

            public CoverSize size;
            public CoverRect rect;


        }


        /**
         * Two items with the same template_id but a different config_etag count as different, so a
         * changed config counts as a new item. Because the UI flags are excluded, toggling
         * isSelect or the download progress does not change equality.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            TemplateItem that = (TemplateItem) o;
            return template_id == that.template_id &&
                    Objects.equals(config_etag, that.config_etag) &&
                    Objects.equals(config_path, that.config_path) &&
                    Objects.equals(config_url, that.config_url);
        }

        /**
         * This uses the same four fields as equals, keeping equal items at equal hashes. An item
         * whose UI flags change is still found in a HashSet or HashMap.
         */
        @Override
        public int hashCode() {
            return Objects.hash(template_id, config_etag, config_path, config_url);
        }

        /**
         * Only a subset of fields is printed: route, cover data, names of audio and preview text
         * are left out. isDownLoading appears under the label isDownLoad, and the output ends with
         * a line break before the closing brace.
         */
        @Override
        public String toString() {
            return "TemplateItem{" +
                    "template_id=" + template_id +
                    ", name='" + name + '\'' +
                    ", code='" + code + '\'' +
                    ", logo_path='" + logo_path + '\'' +
                    ", vip_only=" + vip_only +
                    ", tag_path='" + tag_path + '\'' +
                    ", tag_url='" + tag_url + '\'' +
                    ", available=" + available +
                    ", alert_msg='" + alert_msg + '\'' +
                    ", config_etag='" + config_etag + '\'' +
                    ", config_path='" + config_path + '\'' +
                    ", config_url='" + config_url + '\'' +
                    ", cloud_code='" + cloud_code + '\'' +
                    ", isLocal=" + isLocal +
                    ", isDownLoad=" + isDownLoading +
                    ", isSelect=" + isSelect +
                    ", downLoadProgress=" + downLoadProgress +
                    ",\n}";
        }
    }

    public static class MoreTemplate implements Serializable {
        public String bg_url;
    }
}
