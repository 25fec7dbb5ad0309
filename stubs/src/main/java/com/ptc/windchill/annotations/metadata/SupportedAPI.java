// Stand-in for the platform's API support level of generated members.
package com.ptc.windchill.annotations.metadata;

public enum SupportedAPI { PUBLIC, PRIVATE, PUBLIC_PRIVATE, DEPRECATED }
