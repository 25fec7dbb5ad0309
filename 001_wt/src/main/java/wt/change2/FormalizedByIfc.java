/*
 * Declares a deprecated generated binary-link interface that joins a ChangeRequestIfc role named
 * theChangeRequestIfc to a ChangeIssueIfc role named theChangeIssueIfc. Each role has cardinality
 * ONE, and its column properties mark it non-persistent.
 */
package wt.change2;

import com.ptc.windchill.annotations.metadata.Cardinality;
import com.ptc.windchill.annotations.metadata.ColumnProperties;
import com.ptc.windchill.annotations.metadata.GenAsBinaryLink;
import com.ptc.windchill.annotations.metadata.GeneratedRole;
import com.ptc.windchill.annotations.metadata.SupportedAPI;

@Deprecated
@GenAsBinaryLink(roleA = @GeneratedRole(cardinality = Cardinality.ONE, columnProperties = @ColumnProperties(persistent = false), name = "theChangeRequestIfc", supportedAPI = SupportedAPI.PUBLIC, type = ChangeRequestIfc.class), roleB = @GeneratedRole(cardinality = Cardinality.ONE, columnProperties = @ColumnProperties(persistent = false), name = "theChangeIssueIfc", supportedAPI = SupportedAPI.PUBLIC, type = ChangeIssueIfc.class))
public interface FormalizedByIfc extends _FormalizedByIfc
{
}
