// Stand-in for the platform's stored type definition (a soft type): name, display keys, parent type, attribute defaults, check-in state.
package com.ptc.core.meta.type.mgmt.server.impl;

import java.util.HashMap;
import java.util.Map;

import wt.fc.ObjectReference;
import wt.fc.WTObject;
import wt.util.WTException;
import wt.vc.IterationInfo;
import wt.vc.Iterated;
import wt.vc.Mastered;

public class WTTypeDefinition extends WTObject implements Iterated {

    private static final long serialVersionUID = 1L;

    private String name;
    private String description;
    private String descriptionKey;
    private String displayNameKey;
    private String hierarchyDisplayNameKey;
    private boolean instantiable;
    private boolean userAttributeable;
    private Object attributeContainer;
    private ObjectReference parentReference;
    private String logicalIdentifier;
    private boolean checkedIn;
    private HashMap<String, Object> attributeDefaults = new HashMap<>();
    private IterationInfo iterationInfo = IterationInfo.newIterationInfo();
    private ObjectReference masterReference;

    public static WTTypeDefinition newWTTypeDefinition(String name, String description) {
        WTTypeDefinition definition = new WTTypeDefinition();
        definition.name = name;
        definition.description = description;
        return definition;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getDescriptionKey() {
        return descriptionKey;
    }

    public void setDescriptionKey(String descriptionKey) {
        this.descriptionKey = descriptionKey;
    }

    public String getDisplayNameKey() {
        return displayNameKey;
    }

    public void setDisplayNameKey(String displayNameKey) {
        this.displayNameKey = displayNameKey;
    }

    public String getHierarchyDisplayNameKey() {
        return hierarchyDisplayNameKey;
    }

    public void setHierarchyDisplayNameKey(String hierarchyDisplayNameKey) {
        this.hierarchyDisplayNameKey = hierarchyDisplayNameKey;
    }

    public boolean isInstantiable() {
        return instantiable;
    }

    public void setInstantiable(boolean instantiable) {
        this.instantiable = instantiable;
    }

    public boolean isUserAttributeable() {
        return userAttributeable;
    }

    public void setUserAttributeable(boolean userAttributeable) {
        this.userAttributeable = userAttributeable;
    }

    public Object getAttributeContainer() {
        return attributeContainer;
    }

    public void setAttributeContainer(Object attributeContainer) {
        this.attributeContainer = attributeContainer;
    }

    public ObjectReference getParentReference() {
        return parentReference;
    }

    public WTTypeDefinition getParent() {
        return parentReference == null ? null : (WTTypeDefinition) parentReference.getObject();
    }

    public void setParent(WTTypeDefinition parent) throws WTException {
        this.parentReference = parent == null ? null : ObjectReference.newObjectReference(parent);
    }

    public String getLogicalIdentifier() {
        return logicalIdentifier;
    }

    public void setLogicalIdentifier(String logicalIdentifier) {
        this.logicalIdentifier = logicalIdentifier;
    }

    /** False from creation (or check-out) until the type is checked in. */
    public boolean isCheckedIn() {
        return checkedIn;
    }

    public void setCheckedIn(boolean checkedIn) {
        this.checkedIn = checkedIn;
    }

    /** The default value of each soft attribute added to the type, by attribute name. */
    public Map<String, Object> getAttributeDefaults() {
        return attributeDefaults;
    }

    public IterationInfo getIterationInfo() {
        return iterationInfo;
    }

    public void setIterationInfo(IterationInfo iterationInfo) {
        this.iterationInfo = iterationInfo;
    }

    public Mastered getMaster() {
        return masterReference == null ? null : (Mastered) masterReference.getObject();
    }

    public ObjectReference getMasterReference() {
        return masterReference;
    }

    public void setMaster(Mastered master) throws WTException {
        this.masterReference = ObjectReference.newObjectReference(master);
    }

    public void setMasterReference(ObjectReference masterReference) {
        this.masterReference = masterReference;
    }
}
