/*
 * Holds a room's member list with room id, member count and a total string; each Member keeps its
 * display fields, with id and vip as strings.
 */
package cn.galvivo.module_chat.bean;

import java.util.List;

public class GroupMembers {

    public int room_id;
    public int member_count;
    public String total_cm;
    public List<Member> users;

    public static class Member {

        public int age_zone;
        public int crown;
        public String gender;
        public String icon;
        public String id;
        public String name;
        public String vip;
    }
}
