/*
 * Holds the three share fields exactly as they were passed to the constructor, in public mutable
 * fields; none is checked for null.
 */
package event;

/**
 * Asks to share a group page.
 */
public class GroupShareRequest {
    public String shareUrl;
    public String shareKind;
    public String title;

    public GroupShareRequest(String shareUrl, String shareKind, String title) {
        this.shareUrl = shareUrl;
        this.shareKind = shareKind;
        this.title = title;
    }
}
