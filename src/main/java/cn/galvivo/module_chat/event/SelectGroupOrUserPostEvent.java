package cn.galvivo.module_chat.event;

import java.util.List;

/**
 * EventBus message with three id lists for users, groups and posts, each null until assigned.
 */
public class SelectGroupOrUserPostEvent extends EventBusMessage {
    public SelectGroupOrUserPostEvent(String message) {
        super(message);
    }

    public List<String> userIds, groupIds, postIds;
}
