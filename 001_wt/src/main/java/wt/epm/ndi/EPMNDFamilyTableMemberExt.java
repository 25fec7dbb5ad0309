package wt.epm.ndi;

/**
 * A member of a family table in neutral data, with its extended data.
 */
public interface EPMNDFamilyTableMemberExt extends EPMNDFamilyTableMember {
}
