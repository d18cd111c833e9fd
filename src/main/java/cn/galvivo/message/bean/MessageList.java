/*
 * Turns a JSON object's "notices" array into MessageItem entries, each with an optional item (with
 * link spans) and an optional related_item. The object graph stays Java-serializable even though
 * it holds JSONObject routes: those route fields are transient, and each nested class writes them
 * as JSON text after its default fields and rebuilds them in readObject. Both directions use the
 * shared helpers toJsonString and fromJsonString.
 */
package cn.galvivo.message.bean;

import cn.galvivo.network.ParseInterface;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.DateFormatter;

public class MessageList implements ParseInterface<MessageList>, Serializable {

    public List<MessageItem> notices;

    public static class MessageItem implements Serializable {
        public int album_id;
        public String message_id;
        public String icon;
        public String vip;
        public String title;
        public String time;
        public String follow_id;
        public int follow_status;
        public String kind;
        public String summary;
        public String reason;
        public String age;
        public String gender;
        public String timestamp;
        public String read;
        public String seq;
        /**
         * Default serialization skips this field; writeObject and readObject below carry it as a
         * JSON string instead.
         */
        public transient JSONObject icon_route;
        public Item item;
        public Item related_item;

        /**
         * The default fields are written first and the route string last. readObject reads in the
         * same order, so any extra custom value must be added at the same position in both
         * methods.
         */
        private void writeObject(ObjectOutputStream out) throws IOException {
            out.defaultWriteObject();
            out.writeObject(toJsonString(icon_route));
        }

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            // If null was written, this gives a null route.
            icon_route = fromJsonString((String) in.readObject());
        }
    }

    public static class Item implements Serializable {
        public String type;
        public String content;
        /**
         * links starts as an empty list so parse can append to it directly. A related_item keeps
         * this empty list, because parse reads links only for item.
         */
        public List<LinkItem> links = new ArrayList<>();
        public transient JSONObject route;

        private void writeObject(ObjectOutputStream out) throws IOException {
            out.defaultWriteObject();
            out.writeObject(toJsonString(route));
        }

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            route = fromJsonString((String) in.readObject());
        }
    }

    public static class LinkItem implements Serializable {
        /**
         * start and end are copied straight from the link's JSON; parse checks them neither
         * against content nor against each other.
         */
        public int start;
        public int end;
        public transient JSONObject route;

        private void writeObject(ObjectOutputStream out) throws IOException {
            out.defaultWriteObject();
            out.writeObject(toJsonString(route));
        }

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            route = fromJsonString((String) in.readObject());
        }
    }

    /**
     * A null route is written as null, so an absent route comes back absent.
     */
    private static String toJsonString(JSONObject obj) {
        return obj != null ? obj.toString() : null;
    }

    /**
     * Turns the stored text back into a JSONObject. Malformed text is rethrown as
     * InvalidObjectException, which readObject can pass on through its declared IOException.
     */
    private static JSONObject fromJsonString(String s) throws IOException {
        if (s == null) {
            return null;
        }
        try {
            return new JSONObject(s);
        } catch (JSONException e) {
            throw new InvalidObjectException(e.getMessage());
        }
    }

    @Override
    public MessageList parse(JSONObject jobj) {
        // A null argument gives null. parse builds and returns a new MessageList and does not fill
        // this instance.
        if (jobj != null) {
            try {
                // getJSONArray throws if "notices" is missing or is not an array. The catch below
                // then makes parse return null.
                JSONArray datas = jobj.getJSONArray("notices");
                MessageList albumList = new MessageList();
                if (datas != null) {
                    albumList.notices = new ArrayList<>();
                    for (int i = 0; i < datas.length(); i++) {
                        // One element that is not an object throws and drops the whole result,
                        // including notices already parsed.
                        JSONObject data = datas.getJSONObject(i);
                        MessageItem message = new MessageItem();
                        message.message_id = DateFormatter.getStringValue(data, "message_id");
                        message.album_id = DateFormatter.getIntValue(data, "album_id");
                        message.icon = DateFormatter.getStringValue(data, "icon");
                        message.vip = DateFormatter.getStringValue(data, "vip");
                        message.title = DateFormatter.getStringValue(data, "title");
                        message.time = DateFormatter.getStringValue(data, "time");
                        message.follow_id = DateFormatter.getStringValue(data, "follow_id");
                        message.follow_status = DateFormatter.getIntValue(data, "follow_status");
                        message.kind = DateFormatter.getStringValue(data, "kind");
                        message.summary = DateFormatter.getStringValue(data, "summary");
                        message.reason = DateFormatter.getStringValue(data, "reason");
                        // The JSON key "age_label" is stored in the age field.
                        message.age = DateFormatter.getStringValue(data, "age_label");
                        message.gender = DateFormatter.getStringValue(data, "gender");
                        message.timestamp = DateFormatter.getStringValue(data, "timestamp");
                        message.read = DateFormatter.getStringValue(data, "read");
                        message.seq = DateFormatter.getStringValue(data, "seq");
                        // optJSONObject gives null when the key is absent or not an object, so any
                        // route here may be null.
                        message.icon_route = data.optJSONObject("icon_route");
                        JSONObject itemObj = data.optJSONObject("item");
                        if (itemObj != null) {
                            message.item = new Item();
                            message.item.type = DateFormatter.getStringValue(itemObj, "type");
                            message.item.content = DateFormatter.getStringValue(itemObj, "content");
                            message.item.route = itemObj.optJSONObject("route");
                            // Link spans are read only for item; a missing or non-array "links"
                            // leaves the list empty.
                            JSONArray linksArray = itemObj.optJSONArray("links");
                            if (linksArray != null) {
                                for (int li = 0; li < linksArray.length(); li++) {
                                    JSONObject linkObj = linksArray.getJSONObject(li);
                                    LinkItem linkItem = new LinkItem();
                                    linkItem.start = DateFormatter.getIntValue(linkObj, "start");
                                    linkItem.end = DateFormatter.getIntValue(linkObj, "end");
                                    linkItem.route = linkObj.optJSONObject("route");
                                    message.item.links.add(linkItem);
                                }
                            }
                        }
                        JSONObject relatedObj = data.optJSONObject("related_item");
                        if (relatedObj != null) {
                            message.related_item = new Item();
                            message.related_item.type = DateFormatter.getStringValue(relatedObj, "type");
                            message.related_item.content = DateFormatter.getStringValue(relatedObj, "content");
                            message.related_item.route = relatedObj.optJSONObject("route");
                        }
                        // Notices keep the array's order. An empty array gives an empty list, not
                        // null.
                        albumList.notices.add(message);
                    }
                    return albumList;
                }
            } catch (JSONException e) {
                // Any JSON error is only printed, so callers get null both for null input and for
                // malformed data.
                e.printStackTrace();
            }
        }
        return null;
    }

}
