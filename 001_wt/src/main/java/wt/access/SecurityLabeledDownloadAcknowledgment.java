package wt.access;

import java.io.Serializable;

/**
 * A user's acknowledgment, before a download, of the security labels of the downloaded object.
 */
public class SecurityLabeledDownloadAcknowledgment implements Serializable {
    static final long serialVersionUID = 1L;
}
