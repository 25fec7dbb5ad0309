/*
 * Declares a deprecated link interface whose content comes entirely from its generated supertype
 * and the annotation below, since the body adds no members.
 */
package wt.change2;

import com.ptc.windchill.annotations.metadata.Cardinality;
import com.ptc.windchill.annotations.metadata.ColumnProperties;
import com.ptc.windchill.annotations.metadata.GenAsBinaryLink;
import com.ptc.windchill.annotations.metadata.GeneratedRole;
import com.ptc.windchill.annotations.metadata.SupportedAPI;

/**
 * Both roles have cardinality ONE and persistent = false, so the link joins exactly one
 * ChangeRequestIfc to one ChangeOrderIfc without storing a column for either role at this level.
 */
@Deprecated
@GenAsBinaryLink(roleA = @GeneratedRole(name = "theChangeRequestIfc", type = ChangeRequestIfc.class, supportedAPI = SupportedAPI.PUBLIC, cardinality = Cardinality.ONE, columnProperties = @ColumnProperties(persistent = false)), roleB = @GeneratedRole(name = "theChangeOrderIfc", type = ChangeOrderIfc.class, supportedAPI = SupportedAPI.PUBLIC, cardinality = Cardinality.ONE, columnProperties = @ColumnProperties(persistent = false)))
public interface AddressedByIfc extends _AddressedByIfc {

}
