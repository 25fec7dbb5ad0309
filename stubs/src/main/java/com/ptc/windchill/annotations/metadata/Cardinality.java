// Stand-in for the platform's role cardinality of a generated link or foreign key.
package com.ptc.windchill.annotations.metadata;

public enum Cardinality { ONE, MANY, ONE_TO_MANY, ZERO_TO_ONE }
