/*
 * Holds a comment tree: flags and counts at the top, then an AllRepliesBean with a title, count
 * and list of RepliesBean. Each level's toString delegates to JsonUtils.toJson.
 */
package cn.galvivo.pgcvideomaker.bean;

import java.util.List;
import java.util.Map;

import app.util.JsonUtils;

public class CommentTreeBean {

    public int comment_action_flag;
    public int folder_count;
    public AllRepliesBean all_replies;

    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }

    public static class AllRepliesBean {

        public String title;
        public int count;
        public List<RepliesBean> replies;

        @Override
        public String toString() {
            return JsonUtils.toJson(this);
        }

        public static class RepliesBean {

            public boolean is_first_level_comment;
            public int reply_count;
            public int like_count;
            public int reply_user;

            /**
             * 顶置
             */
            public boolean is_top;
            /**
             * 热门
             */
            public boolean is_hot;

            /**
             * liked is an int, not a boolean like is_top and is_hot.
             */
            public int liked;
            public String pass_time;
            public String content;
            public String created_at;
            public Map<?, ?> route;
            public UserInfoBean user_info;

            public int id;
            public int seq;

            /**
             * This list has the same type as its owner, so replies can nest to any depth; a null
             * list means no child replies were set.
             */
            public List<RepliesBean> replies;

            public int user_id;
            /**
             * reply_user_info is a second UserInfoBean beside user_info, while reply_user above is
             * only a bare int.
             */
            public UserInfoBean reply_user_info;
            public int target_id;
            public String union_id;

            @Override
            public String toString() {
                return JsonUtils.toJson(this);
            }
        }
    }
}
