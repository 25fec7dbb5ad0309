// Stand-in for the platform's BAC specification file element naming a principal of kind InternalGroup.
package com.ptc.windchill.bac.specfile.jaxb;

public class InternalGroup {
}
