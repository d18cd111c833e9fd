/*
 * Plain data holders for a feedback conversation response, with field names matching the JSON
 * keys, which Gson fills in, as the SerializedName import shows. The top level holds a list of
 * FeedbacksBean entries, and each entry carries an action code, a sequence number, a creation time
 * string, the posting user and a ContentBean. ContentBean gathers text, an image path with its
 * dimensions, a logo URL, selectable options, question kinds and an untyped route map. No
 * validation or defaults are applied, so any key missing from the source leaves its field null or
 * zero.
 */
package cn.galvivo.pgcvideomaker.mine.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class FeedQuestionBean {

    /**
     * Null when the source has no feedbacks key, so callers must check it before iterating.
     */
    private List<FeedbacksBean> feedbacks;

    /**
     * Returns the stored list itself, so changes made through it affect this bean.
     */
    public List<FeedbacksBean> getFeedbacks() {
        return feedbacks;
    }

    public void setFeedbacks(List<FeedbacksBean> feedbacks) {
        this.feedbacks = feedbacks;
    }

    public static class FeedbacksBean {

        /**
         * Stored exactly as received; this class gives no meaning to its values.
         */
        private int action;
        private ContentBean content;
        /**
         * Kept as a raw string; nothing in this class parses it as a date.
         */
        private String created_at;
        /**
         * Defaults to 0 when absent, so a real 0 cannot be told apart from a missing value.
         */
        private int seq;
        private UserBean user;

        public int getAction() {
            return action;
        }

        public ContentBean getContent() {
            return content;
        }

        public String getCreated_at() {
            return created_at;
        }

        public int getSeq() {
            return seq;
        }

        public UserBean getUser() {
            return user;
        }

        public void setAction(int action) {
            this.action = action;
        }

        public void setContent(ContentBean content) {
            this.content = content;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public void setSeq(int seq) {
            this.seq = seq;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }

        /**
         * Profile of the entry's author, holding gender and icon as strings, and id and vip as
         * ints.
         */
        public static class UserBean {

            private String gender;
            private String icon;
            private int id;
            private String name;
            /**
             * An int that stays 0 when the key is absent.
             */
            private int vip;

            public String getGender() {
                return gender;
            }

            public String getIcon() {
                return icon;
            }

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public int getVip() {
                return vip;
            }

            public void setGender(String gender) {
                this.gender = gender;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setVip(int vip) {
                this.vip = vip;
            }
        }

        /**
         * Body of one feedback entry; any mix of its fields may be present, and absent ones stay
         * null or 0.
         */
        public static class ContentBean {

            private String detail;
            private List<OptionsBean> options;
            private String text;
            private String title;
            private String image_path;
            private String logo_url;
            /**
             * Kept as a string, so any numeric use needs parsing by the caller.
             */
            private String size;
            /**
             * Both dimensions default to 0 when absent, so an aspect ratio such as 1080 / 1920
             * must be guarded against a zero height.
             */
            private int image_width;
            private int image_height;
            private List<QuestionKindsBean> question_kinds;
            /**
             * Declared with wildcards so any JSON object shape fits, and readers must cast both
             * keys and values.
             */
            private Map<?, ?> route;

            public String getDetail() {
                return detail;
            }

            public int getImage_height() {
                return image_height;
            }

            public String getImage_path() {
                return image_path;
            }

            public int getImage_width() {
                return image_width;
            }

            public String getLogo_url() {
                return logo_url;
            }

            public List<OptionsBean> getOptions() {
                return options;
            }

            public List<QuestionKindsBean> getQuestion_kinds() {
                return question_kinds;
            }

            /**
             * Returns the stored map itself rather than a copy.
             */
            public Map<?, ?> getRoute() {
                return route;
            }

            public String getSize() {
                return size;
            }

            public String getText() {
                return text;
            }

            public String getTitle() {
                return title;
            }

            public void setDetail(String detail) {
                this.detail = detail;
            }

            public void setImage_height(int image_height) {
                this.image_height = image_height;
            }

            public void setImage_path(String image_path) {
                this.image_path = image_path;
            }

            public void setImage_width(int image_width) {
                this.image_width = image_width;
            }

            public void setLogo_url(String logo_url) {
                this.logo_url = logo_url;
            }

            public void setOptions(List<OptionsBean> options) {
                this.options = options;
            }

            public void setQuestion_kinds(List<QuestionKindsBean> question_kinds) {
                this.question_kinds = question_kinds;
            }

            public void setRoute(Map<?, ?> route) {
                this.route = route;
            }

            public void setSize(String size) {
                this.size = size;
            }

            public void setText(String text) {
                this.text = text;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            /**
             * One selectable choice, with an id, a title and an extra string kept as received.
             */
            public static class OptionsBean {

                private String extra;
                private int id;
                /**
                 * The JSON key "title" is mapped onto titleX, so getTitleX and setTitleX carry the
                 * option's title.
                 */
                @SerializedName("title")
                private String titleX;

                public String getExtra() {
                    return extra;
                }

                public int getId() {
                    return id;
                }

                public String getTitleX() {
                    return titleX;
                }

                public void setExtra(String extra) {
                    this.extra = extra;
                }

                public void setId(int id) {
                    this.id = id;
                }

                public void setTitleX(String titleX) {
                    this.titleX = titleX;
                }
            }

            /**
             * A question category with icon, name, extra and id; it has no SerializedName, so its
             * keys match the field names directly.
             */
            public static class QuestionKindsBean {
                private String icon;
                private String name;
                /**
                 * Kept as a raw string, like the extra field in OptionsBean.
                 */
                private String extra;
                private int id;

                public String getExtra() {
                    return extra;
                }

                public String getIcon() {
                    return icon;
                }

                public int getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }

                public void setExtra(String extra) {
                    this.extra = extra;
                }

                public void setIcon(String icon) {
                    this.icon = icon;
                }

                public void setId(int id) {
                    this.id = id;
                }

                public void setName(String name) {
                    this.name = name;
                }
            }
        }
    }
}
