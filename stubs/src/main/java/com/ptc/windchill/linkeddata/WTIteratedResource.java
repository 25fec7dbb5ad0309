// Stand-in for the platform's linked-data resource that stands for an iterated object kept on another system.
package com.ptc.windchill.linkeddata;

import wt.fc.WTObject;

public abstract class WTIteratedResource extends WTObject {
    private static final long serialVersionUID = 1;
}
