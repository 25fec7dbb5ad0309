// Stand-in for the platform's table size hint of a generated table.
package com.ptc.windchill.annotations.metadata;

public enum OracleTableSize { STANDARD, LARGE, HUGE }
