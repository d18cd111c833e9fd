/*
 * Holds a video detail result as a tree of public fields: a list of feeds, each carrying counts,
 * like and favourite states, and nested objects for media, group, location, topic, tag, route and
 * logo data. Every class is a plain holder with no logic, and its values are read and written
 * directly. Fields left unset keep Java defaults of 0, false or null, so nested objects need null
 * checks. The top-level object and each FeedsBean render through JsonUtils.toJson in toString.
 */
package cn.galvivo.pgcvideomaker.bean;

import java.util.List;
import java.util.Map;

import app.util.JsonUtils;

public class VideoDetailBean {


    /**
     * A null list means no feeds were set, so callers need a null check before iterating.
     */
    public List<FeedsBean> feeds;

    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }

    public static class FeedsBean {


        public double score;
        public int group_id;
        public int kind;
        public int like_count;
        public int share_count;

        public PublicWelfareInfoV2Bean public_welfare_info_v2;
        public GroupInfoBean group_info;
        public LocationBean location;

        /**
         * This is a raw Map with unknown key and value types, so readers must cast what they take
         * out.
         */
        public Map<?, ?> share_route;
        public int fav_count;


        public String location_text;
        public ContentBean content;
        /**
         * like_state and like_count are separate fields, so changing one does not update the
         * other; the same holds for fav_state and fav_count.
         */
        public boolean like_state;
        public String create_date;

        public int audit_status;
        public boolean is_diary;

        public TopicInfoBean topic_info;
        /**
         * activity_info reuses TopicInfoBean, so it has the same image, name, id and raw route
         * shape as topic_info.
         */
        public TopicInfoBean activity_info;
        public UserInfoBean user_info;

        public ContentTagBean content_tag;

        public boolean is_publish_welfare;

        /**
         * Unlike share_route, route is typed, so its fields can be read without casts.
         */
        public RouteBean route;

        public int id;
        public int comment_count;
        public boolean fav_state;
        public int exposure_count;

        public List<LogoListBean> logo_list;
        public int state;

        public String code;


        @Override
        public String toString() {
            return JsonUtils.toJson(this);
        }

        /**
         * 【广场-内容-媒体资源】
         */
        public static class ContentBean {

            public int id;
            public String logo_url;
            public String text;

            /**
             * List<?> gives no element type, so each image entry must be checked and cast before
             * use.
             */
            public List<?> image;
            public VideoBean video;

            public static class VideoBean {
                public double duration;
                public int width;
                public int height;

                public String etag;
                public String path;
                public String mp4_url;
                /**
                 * file_size is an int, so it can hold at most 2,147,483,647.
                 */
                public int file_size;
                public String logo_etag;
                public String logo_path;
                public String logo_url;
            }
        }

        /**
         * 【广场-内容-群信息】
         */
        public static class GroupInfoBean {

            public String category_str;
            public String desc;
            public String logo_url;
            public String name;
            public boolean check_in;
            public String joined_at;
            public boolean is_member;
            public boolean just_publish;

            public Map<?, ?> route;
            public Map<?, ?> share_route;

            public int id;
            public int role;
            public int member_count;
            public int status;

            public int feed_count;
            public int welfares;

            public int unread_count;

            /**
             * LocationsBean is a different type from the feed-level LocationBean, holding codes
             * and coordinates instead of province and city.
             */
            public List<LocationsBean> locations;
            public InviteShareRouteBean invite_share_route;

            public static class LocationsBean {

                public String city_code;
                public String name;
                public int ad_code;
                public double longitude;
                public double latitude;
            }

            public static class InviteShareRouteBean {

                public int animated;
                public int transparent;
                public String page;
                public String type;

                /**
                 * DataBeanXX is its own type and shares nothing with RouteBean's DataBean or the
                 * tag route's DataBeanXXXXX.
                 */
                public DataBeanXX data;
                public int top_bar;

                public static class DataBeanXX {

                    public int id;
                    public String code;
                    public String kind;
                    public String source;
                }
            }


        }

        /**
         * 【广场-内容项目-路由信息】
         */
        public static class RouteBean {

            public String name;
            public String type;
            public String page;
            public int top_bar;

            /**
             * param and data.param are distinct nested types, ParamBeanX and ParamBean, even
             * though each holds only an int id.
             */
            public ParamBeanX param;

            public DataBean data;

            public static class ParamBeanX {
                public int id;
            }

            public static class DataBean {

                public String name;
                public ParamBean param;
                /**
                 * These four fields match VideoDetailDataBean's by name, but the two classes are
                 * unrelated types.
                 */
                public int feed_kind;
                public int obj_id;
                public int quan_kind;
                public int quan_id;

                public static class ParamBean {
                    public int id;
                }
            }


        }

        public static class LocationBean {

            public String province;
            public String city;
            public String name;

            public String distance;
            public int tag_id;
        }

        public static class TopicInfoBean {

            public String img_url;
            public String name;
            /**
             * Unlike most ids in this file, the topic id is a String.
             */
            public String id;

            public Map<?, ?> route;
        }

        public static class PublicWelfareInfoV2Bean {

            public String content;
            public String content_pic_url;
            public int share_count;
            public Map<?, ?> route;
            public String small_content_pic_url;
        }

        public static class ContentTagBean {

            public String tag_name;
            public RouteBeanXX route;
            public int user_count;
            /**
             * tag_id also appears in route.param and route.data.param, and nothing here keeps the
             * three values equal.
             */
            public int tag_id;

            public static class RouteBeanXX {

                public int top_bar;
                public String name;
                public String page;
                public String type;

                public ParamBeanXXX param;
                public DataBeanXXXXX data;

                public static class ParamBeanXXX {

                    public int tag_id;
                }

                public static class DataBeanXXXXX {

                    public String name;
                    public ParamBeanXX param;

                    public static class ParamBeanXX {
                        public int tag_id;
                    }
                }
            }
        }

        public static class LogoListBean {
            public String name;
            public int type;
            /**
             * icon and icon_url are kept as two separate strings, as in UserInfoBean.
             */
            public String icon;
            public String icon_url;
        }
    }
}
