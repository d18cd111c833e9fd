package listener;

/**
 * Carried by a group invite event for the outcome of the invite.
 */
public interface InviteCallback {
}
