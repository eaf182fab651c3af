/*
 * Stand-in for the Wireless Messaging API (JSR-120), which no registry serves: only the members
 * that ApplBidder calls.
 */
package javax.wireless.messaging;

public interface MessageListener {
    void notifyIncomingMessage(MessageConnection conn);
}
