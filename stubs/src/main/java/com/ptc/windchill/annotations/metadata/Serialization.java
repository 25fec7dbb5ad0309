// Stand-in for the platform's serialization form of a generated class.
package com.ptc.windchill.annotations.metadata;

public enum Serialization { EXTERNALIZABLE_BASIC, EVOLVABLE }
