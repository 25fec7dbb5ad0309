// Stand-in for the platform's part configuration specification selecting the members of a baseline.
package wt.part;

import wt.vc.config.BaselineConfigSpec;

public class WTPartBaselineConfigSpec extends BaselineConfigSpec {
}
