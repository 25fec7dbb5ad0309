package wt.epm.navigator;

/**
* Collect item for use in the <code>Selector.collect()</code> method.
* 
* @see Selector
* @see NavigatorBuilder#createSelector()
* @see NavigatorBuilder#createSelector(CollectItem...)
*/
public class CollectItem {
    /**
    * Collect item representing the seed objects in the <code>Navigator</code>
    * result set. Use <code>VersionHelper.isLatestIteration(object)</code>
    * to determine whether the seed object is the latest version and
    * iteration.
    * 
    * @see VersionHelper#isLatestIteration(wt.fc.Persistable)
    */
    public static final CollectItem SEED = object(ClassAlias.SEED);

    /**
    * Collect item representing the non-seed objects in the
    * <code>Navigator</code> result set.
    */
    public static final CollectItem OTHERSIDE = object(ClassAlias.OTHERSIDE);

    /**
    * Collect item representing the link objects in the
    * <code>Navigator</code> result set.
    */
    public static final CollectItem LINK = object(ClassAlias.LINK);

    /**
    * Collect item representing the seed <code>ObjectIdentifier</code> in
    * the <code>Navigator</code> result set.
    */
    public static final CollectItem SEED_ID = objectID(ClassAlias.SEED);

    /**
    * Collect item representing the non-seed occurrenceOf
    * <code>ObjectIdentifier</code> in the <code>Navigator</code> result
    * set.
    */
    public static final CollectItem OTHERSIDE_ID = objectID(ClassAlias.OTHERSIDE);

    /**
    * Collect item representing the occurrence relationship
    * <code>ObjectIdentifier</code> in the <code>Navigator</code> result
    * set.
    */
    public static CollectItem LINK_ID = objectID(ClassAlias.LINK);

    /**
    * Collect item representing the occurrence <code>Annotation</code> for
    * use with the <code>wt.part.GenerateQuantityAttributesTask</code> task.
    */
    public static CollectItem LINK_ANNOTATION = structureAnnotation(ClassAlias.LINK);

    /**
    * Collect item representing the occurrence <code>Annotation</code> for
    * use with the <code>wt.part.GenerateQuantityAttributesTask</code> task.
    * This item, unlike LINK_ANNOTATION, is nlsDescription free.
    */
    public static CollectItem LINK_ANNOTATION_LITE = annotationLite(ClassAlias.LINK);

    /**
    * Creates a <code>CollectItem</code> representing an <code>Attribute</code>.
    * 
    * @param    classAlias
    *                   the alias of the owning class.
    * @param    attribute
    *                   the attribute name.
    * 
    * @return a <code>CollectItem</code> representing the <code>Attribute</code>.
    * @see CollectItem#SEED
    * @see CollectItem#LINK
    * @see CollectItem#OTHERSIDE
    */
    public static CollectItem attribute(ClassAlias classAlias, String attribute) {
        // Each factory call makes a new instance. equals is not overridden, so two items built for
        // the same alias are distinct objects.
        return new CollectItem(SelectItems.selectAttribute(classAlias, attribute));
    }

    /**
    * Creates a <code>CollectItem</code> representing an object.
    * 
    * @param    classAlias
    *                   the alias of the object's class.
    * 
    * @return a <code>CollectItem</code> representing the object.
    * @see CollectItem#SEED
    * @see CollectItem#LINK
    * @see CollectItem#OTHERSIDE
    */
    public static CollectItem object(ClassAlias classAlias) {
        return new CollectItem(SelectItems.selectObject(classAlias));
    }

    /**
    * Creates a <code>CollectItem</code> representing an
    * <code>ObjectIdentifier</code>.
    * 
    * @param    classAlias
    *                   the alias of the object's class.
    * 
    * @return a <code>CollectItem</code> representing the
    *         <code>ObjectIdentifier</code>.
    * @see CollectItem#SEED_ID
    * @see CollectItem#LINK_ID
    * @see CollectItem#OTHERSIDE_ID
    */
    public static CollectItem objectID(ClassAlias classAlias) {
        return new CollectItem(SelectItems.selectObjectID(classAlias));
    }

    /**
    * Creates a <code>CollectItem</code> representing an
    * <code>ObjectReference</code> or its ID.
    * 
    * @param    classAlias
    *                   <code>Occurrence</code> class alias.
    * @param    attribute
    *                   the <code>ObjectReference</code> attribute name,
    *                   roleA or roleB.
    * 
    * @return <code>CollectItem</code> representing the
    *         <code>ObjectReference</code> or its ID.
    * @see CollectItem#SEED_ID
    * @see CollectItem#LINK_ID
    * @see CollectItem#OTHERSIDE_ID
    */
    public static CollectItem objectRef(ClassAlias classAlias, String attribute) {
        return new CollectItem(SelectItems.selectObjectRef(classAlias, attribute));
    }

    /**
    * Creates a <code>CollectItem</code> representing a
    * <code>VersionReference</code> or its ID.
    * 
    * @param    classAlias
    *                   <code>Usage</code> class alias.
    * @param    attribute
    *                   the <code>VersionReference</code> attribute name,
    *                   roleA or roleB.
    * 
    * @return <code>CollectItem</code> representing the
    *         <code>VersionReference</code> or its ID.
    * @see CollectItem#SEED_ID
    * @see CollectItem#LINK_ID
    * @see CollectItem#OTHERSIDE_ID
    */
    public static CollectItem versionRef(ClassAlias classAlias, String attribute) {
        return new CollectItem(SelectItems.selectVersionRef(classAlias, attribute));
    }

    /**
    * Returns a <code>CollectItem</code> for retrieving occurrence usage
    * quantity <code>Annotation</code>.
    * 
    * @param    classAlias
    *                   the alias of the object's class.
    * 
    * @return a <code>CollectItem</code> representing
    *         <code>NavigatorQueryResult.getStructureAnnotation()</code>.
    */
    public static CollectItem structureAnnotation(ClassAlias classAlias) {
        // LINK_ANNOTATION is built here; LINK_ANNOTATION_LITE uses selectAnnotationLite instead.
        return new CollectItem(SelectItems.selectStructureAnnotation(classAlias, true));
    }

    /**
    * Returns a <code>CollectItem</code> representing lightweight
    * quantity-only occurrence <code>Annotation</code>.
    * 
    * @param    classAlias
    *                   the alias of the object's class.
    * 
    * @return a <code>CollectItem</code> representing
    *         <code>NavigatorQueryResult.getStructureAnnotation()</code>.
    * @see AnnotationLite
    */
    public static CollectItem annotationLite(ClassAlias classAlias) {
        return new CollectItem(SelectItems.selectAnnotationLite(classAlias));
    }

    /**
    * Creates a <code>Selector</code> from the specified collect items.
    * 
    * @param collectItems
    *                Collect items, must not be <code>null</code>.
    * 
    * @return the new <code>Selector</code> instance.
    * @throws EPMNavigatorException
    * @see Selector
    */
    public static Selector toSelector(CollectItem... collectItems) throws EPMNavigatorException {
        // Items are added in argument order. An empty argument list yields an empty Selector; a
        // null array or a null element throws NullPointerException. If select throws, the partly
        // filled selector is discarded.
        Selector selector = new Selector();
        for (CollectItem collectItem : collectItems) {
            collectItem.addSelectItem(selector);
        }
        return selector;
    }

    /**
     * Set once by the private constructor, so instances come only from the static factories in
     * this class.
     */
    private SelectItem selectItem;

    private CollectItem(SelectItem selectItem) {
        this.selectItem = selectItem;
    }

    protected void addSelectItem(Selector selector) throws EPMNavigatorException {
        selector.select(selectItem);
    }

    @Override
    public String toString() {
        // Logging shows the underlying select item.
        return selectItem.toString();
    }
}
