// Stand-in for the platform's changeability constraint of a generated property.
package com.ptc.windchill.annotations.metadata;

public enum Changeable { CHANGEABLE, FROZEN, VIA_OTHER_MEANS }
