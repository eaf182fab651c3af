/*
 * Stand-in for the Wireless Messaging API (JSR-120), which no registry serves: only the members
 * that ApplBidder and SendToServer call. Messages travel through org.microemu.cldc.sms.Connection.
 */
package javax.wireless.messaging;

import java.util.Date;

public interface Message {
    String getAddress();

    void setAddress(String addr);

    Date getTimestamp();
}
