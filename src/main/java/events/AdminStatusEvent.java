package events;

/**
 * Posted on the EventBus by AdminReceiver when device admin is turned on or off.
 */
public class AdminStatusEvent {
    private final boolean admin;

    public AdminStatusEvent(boolean admin) {
        this.admin = admin;
    }

    public boolean isAdmin() {
        return admin;
    }
}
