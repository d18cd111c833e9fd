package invite;

import listener.InviteCallback;

/**
 * Asks the chat screen to invite someone to a group or to remove them.
 */
public class InviteGroupEvent {
    private final String groupId;
    private final String memberName;
    private final boolean invite;
    private final InviteCallback listener;
    private final String inviteText;

    public InviteGroupEvent(String groupId, String memberName, boolean invite, InviteCallback listener, String inviteText) {
        this.groupId = groupId;
        this.memberName = memberName;
        this.invite = invite;
        this.listener = listener;
        this.inviteText = inviteText;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getMemberName() {
        return memberName;
    }

    public boolean isInvite() {
        return invite;
    }

    public InviteCallback getListener() {
        return listener;
    }

    public String getInviteText() {
        return inviteText;
    }
}
