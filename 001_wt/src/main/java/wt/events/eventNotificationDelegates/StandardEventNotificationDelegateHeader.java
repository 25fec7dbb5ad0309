/*
 * Immutable description of the event side of a notification: the constructor sets all eight
 * values, and only getters follow. The standard delegate builds one on its first initialize,
 * passing the event key, a label message, the current time, a null IP address, the session user's
 * ID, name and organization, and an empty transaction description list.
 */
package wt.events.eventNotificationDelegates;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;

import wt.fc.ObjectIdentifier;
import wt.util.WTMessage;

/**
 * What a notification or audit record tells about the event itself: its key and label, when it
 * happened, the user, the user's address and organization, and the transaction description.
 */
public class StandardEventNotificationDelegateHeader implements Serializable {
    static final long serialVersionUID = 1L;

    private final String eventKey;
    private final WTMessage eventLabel;
    private final Timestamp dateTime;
    private final String ipAddress;
    private final ObjectIdentifier userID;
    private final String userName;
    private final String userOrganizationName;
    /**
     * Final only as a reference: the list is stored and returned as is, so entries added through
     * the getter become part of the header.
     */
    private final ArrayList transactionDescription;

    public StandardEventNotificationDelegateHeader(String eventKey, WTMessage eventLabel, Timestamp dateTime, String ipAddress,
            ObjectIdentifier userID, String userName, String userOrganizationName, ArrayList transactionDescription) {
        this.eventKey = eventKey;
        this.eventLabel = eventLabel;
        this.dateTime = dateTime;
        this.ipAddress = ipAddress;
        this.userID = userID;
        this.userName = userName;
        this.userOrganizationName = userOrganizationName;
        this.transactionDescription = transactionDescription;
    }

    public String getEventKey() {
        return eventKey;
    }

    public WTMessage getEventLabel() {
        return eventLabel;
    }

    public Timestamp getDateTime() {
        return dateTime;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public ObjectIdentifier getUserID() {
        return userID;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserOrganizationName() {
        return userOrganizationName;
    }

    public ArrayList getTransactionDescription() {
        return transactionDescription;
    }

    @Override
    public String toString() {
        // The " from " part appears only when there is an IP address; headers built by the
        // standard delegate have none, so they print as key, time and user name.
        return eventKey + " at " + dateTime + " by " + userName + (ipAddress == null ? "" : " from " + ipAddress);
    }
}
