// Kept in stubs, not 001_wt, because the platform's part and document stand-ins implement it.
package wt.change2;

import com.ptc.windchill.annotations.metadata.ColumnProperties;
import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.PropertyConstraints;

/**
 * Flags on changeable versioned objects, all starting false. hasPendingChange, hasVariance and
 * hasHangingChange are required, with column default 0 so rows written without them read as false.
 * hasResultingChange is optional and has no column default.
 */
@GenAsPersistable(
		interfaces = {
				wt.vc.Versioned.class,
				ChangeableIfc.class
		},
		extendable = true,
		properties = {
				@GeneratedProperty(
									name = "hasPendingChange",
									type = boolean.class,
									initialValue = "false",
									javaDoc = "This field records whether a changeable2 is considered pending.",
									constraints = @PropertyConstraints(
											required = true),
									columnProperties = @ColumnProperties(
											defaultValue = "0")),
									@GeneratedProperty(
															name = "hasResultingChange",
															type = boolean.class,
															initialValue = "false",
															javaDoc = "This field records whether a resulting changeable2 is considered pending.",
															constraints = @PropertyConstraints(
																	required = false)),
									@GeneratedProperty(
														name = "hasVariance",
														type = boolean.class,
														initialValue = "false",
														javaDoc = "This field records if the changeable is associated to a  Variance.",
														constraints = @PropertyConstraints(
																required = true),
														columnProperties = @ColumnProperties(
																defaultValue = "0")),
									@GeneratedProperty(
														name = "hasHangingChange",
														type = boolean.class,
														initialValue = "false",
														javaDoc = "This field records if a changeable is associated to a HangingChange.",
														constraints = @PropertyConstraints(
																required = true),
														columnProperties = @ColumnProperties(
																defaultValue = "0"))
		},
		depthLock = 8
)
public interface Changeable2 extends _Changeable2 {

}
