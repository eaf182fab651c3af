/*
 * Stand-in for the Wireless Messaging API (JSR-120), which no registry serves: only the members
 * that ApplBidder and SendToServer call. Connector.open("sms://...") gives an
 * org.microemu.cldc.sms.Connection, which carries the messages over loopback.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message msg) throws IOException;

    Message receive() throws IOException;

    void setMessageListener(MessageListener l) throws IOException;
}
