// Stand-in for the platform's lite view of an attribute definition (a soft attribute's definition).
package wt.iba.definition.litedefinition;

import wt.lite.AbstractLiteObject;

public abstract class AttributeDefDefaultView extends AbstractLiteObject {

    private static final long serialVersionUID = 1L;
}
