package wt.audit;

import com.ptc.windchill.annotations.metadata.GenAsEnumeratedType;
import com.ptc.windchill.annotations.metadata.SupportedAPI;

/**
 * Audit event types.
 */
@GenAsEnumeratedType(supportedAPI = SupportedAPI.PUBLIC)
public class AuditEventType extends _AuditEventType {
	/** When an object's properties page was viewed */
	public static final AuditEventType VIEW_PROPERTIES = toAuditEventType("VIEW_PROPERTIES");
	public static final AuditEventType ASSOCIATE = toAuditEventType("ASSOCIATE");
	public static final AuditEventType DISASSOCIATE = toAuditEventType("DISASSOCIATE");
	/**
	 * Each constant is tied to the string passed to toAuditEventType, so that string must not
	 * change.
	 */
	public static final AuditEventType CSRF = toAuditEventType("CSRF");
	
	/**
	 * The SECURITY_LABEL_DOWNLOAD_ACK event is fired, 
	 * when end user click on Acknowledgement button/link for Download operation.
	 */
	public static final AuditEventType SECURITY_LABEL_DOWNLOAD_ACK = toAuditEventType("SECURITY_LABEL_DOWNLOAD_ACK");

	/**
	 * Instances come only from the toAuditEventType calls above.
	 */
	protected AuditEventType() {
		super();
	}
}
