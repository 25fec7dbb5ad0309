package wt.epm.ndi;

/**
 * A member of a family table in neutral data.
 */
public interface EPMNDFamilyTableMember {
}
