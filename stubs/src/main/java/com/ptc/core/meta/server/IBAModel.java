// Stand-in for the platform's server-side model of instance-based attributes.
package com.ptc.core.meta.server;

public class IBAModel {
}
