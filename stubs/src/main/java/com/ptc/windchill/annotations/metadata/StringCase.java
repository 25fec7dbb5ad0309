// Stand-in for the platform's letter case constraint of a generated string property.
package com.ptc.windchill.annotations.metadata;

public enum StringCase { MIXED_CASE, UPPER_CASE }
