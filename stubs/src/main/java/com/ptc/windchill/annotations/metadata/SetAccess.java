// Stand-in for the platform's access level of a generated setter.
package com.ptc.windchill.annotations.metadata;

public enum SetAccess { PUBLIC, PROTECTED, PRIVATE }
