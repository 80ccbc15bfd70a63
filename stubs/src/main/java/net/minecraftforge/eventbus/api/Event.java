// Stand-in for Forge's Event: cancellation and the Result of an event.
package net.minecraftforge.eventbus.api;

public class Event {
    private boolean canceled;

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Forge throws for non-cancelable events; this stub never does.
     */
    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public enum Result {
        DENY, DEFAULT, ALLOW
    }
}
