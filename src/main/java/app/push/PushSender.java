/*
 * Abstract base that only keeps the owning controller in a final field, leaving every
 * PushInterface method to its subclasses.
 */
package app.push;

/**
 * The PushInterface that PushController installs in PushManager.mPushInterface; controller is
 * the PushController that made it.
 */
public abstract class PushSender implements PushInterface {
    public final PushController controller;

    public PushSender(PushController controller) {
        this.controller = controller;
    }
}
