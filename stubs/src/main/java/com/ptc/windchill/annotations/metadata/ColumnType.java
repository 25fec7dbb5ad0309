// Stand-in for the platform's database column type of a generated property.
package com.ptc.windchill.annotations.metadata;

public enum ColumnType { DEFAULT, BLOB, INLINE_BLOB }
