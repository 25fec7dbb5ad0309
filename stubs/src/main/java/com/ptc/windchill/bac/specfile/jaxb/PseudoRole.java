// Stand-in for the platform's BAC specification file element naming a principal of kind PseudoRole.
package com.ptc.windchill.bac.specfile.jaxb;

public class PseudoRole {
}
