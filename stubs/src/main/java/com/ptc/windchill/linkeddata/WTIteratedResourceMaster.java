// Stand-in for the platform's master of linked-data resources that stand for iterated objects kept on another system.
package com.ptc.windchill.linkeddata;

public abstract class WTIteratedResourceMaster extends LinkedResource {
    private static final long serialVersionUID = 1;
}
