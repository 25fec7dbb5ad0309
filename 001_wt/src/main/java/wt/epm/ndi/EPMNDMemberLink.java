package wt.epm.ndi;

/**
 * A member link in neutral data.
 */
public interface EPMNDMemberLink {
}
