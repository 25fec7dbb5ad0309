// Stand-in for the platform's access level of a generated getter.
package com.ptc.windchill.annotations.metadata;

public enum GetAccess { PUBLIC, PROTECTED, PRIVATE }
