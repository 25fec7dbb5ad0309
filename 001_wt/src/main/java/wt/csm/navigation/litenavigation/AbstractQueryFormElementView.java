/*
 * Holds one element of a query form: an attribute definition view, a vector of value views, and an
 * integer state and key. Value views are deep-copied on every get, set, clone and update, so a
 * caller never holds the stored instances. Externalized data starts with a version long, and
 * reading dispatches on it to the current format, an old format or the superclass's own versions.
 * For PDS input from an older format, a rewrite of the blob is requested. getSearchSpecification
 * asks each value view for a search expression and joins them under an OR root.
 */
package wt.csm.navigation.litenavigation;

import java.beans.PropertyChangeEvent;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import wt.csm.navigation.CSMClassificationNavigationException;
import wt.csm.query.AbstractCSMQueryContainer;
import wt.csm.query.CSMQueryException;
import wt.fc.EvolvableHelper;
import wt.fc.ObjectIdentifier;
import wt.iba.definition.litedefinition.AttributeDefDefaultView;
import wt.introspection.PropertyDisplayName;
import wt.lite.AbstractLiteObject;
import wt.lite.CloneUpdateable;
import wt.lite.InnerObjectState;
import wt.lite.WSFDebug;
import wt.log4j.LogR;
import wt.pds.PDSObjectInput;
import wt.query.specification.AbstractAttributeSearchExp;
import wt.query.specification.DefaultClassSearchSpec;
import wt.query.specification.OperatorSearchExp;
import wt.query.specification.SelectionSearchSpec;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * An element of the series of values associated with a query form.
 */

public abstract class AbstractQueryFormElementView extends AbstractLiteObject implements InnerObjectState, CloneUpdateable, Externalizable {
    /**
     * Resource bundle for the WTException that update throws when the source has the wrong type.
     */
    private static final String RESOURCE = "wt.csm.navigation.litenavigation.litenavigationResource";
    private static final String CLASSNAME = AbstractQueryFormElementView.class.getName();
    private static final Logger logger = LogR.getLogger(CLASSNAME);	

    static {
	// When the debug flag is set, the logger runs at TRACE, so the trace branches in the
	// constructors and in getSearchSpecification produce output.
	if (WSFDebug.CSM_NAVIGATION_LITENAVIGATION) {
	    logger.setLevel(Level.TRACE);
	}	
    }

    /**
     * The constructors that take a view reject null through the validator, but the no-arg
     * constructor, update and readExternal can leave this null.
     */
    private AttributeDefDefaultView theAttributeDefDefaultView;
	
    /**
     * Elements are cast to AbstractQFElementValueView wherever they are read. The vector can be
     * null after setQFElementValues(null), so every loop over it checks for null first.
     */
    private Vector QFElementValues;
    /**
     * Starts at 4. isDirty treats 4 and 0 as clean, and setStateDirty and enforceState move the
     * value.
     */
    private int state;
    /**
     * Initialised from hashCode() at construction. replaceQFElementValue matches on value keys,
     * not on this one.
     */
    private int key;

    static final long serialVersionUID = 1;
    /**
     * Written first by writeExternal and compared by readVersion to select the current-format
     * reader.
     */
    public static final long EXTERNALIZATION_VERSION_UID = 9120851203494847159L;
    /**
     * A stream with this version holds the four fields with no superclass data before them.
     */
    protected static final long OLD_FORMAT_VERSION_UID = -1698528573458254250L; 
	
    /**
     * Writes the version, the superclass data, the values, the key, the state and the attribute
     * view. readVersion9120851203494847159L reads them in the same order, so the two must change
     * together.
     */
    public void writeExternal (ObjectOutput output) throws IOException {
        output.writeLong(EXTERNALIZATION_VERSION_UID);		
        super.writeExternal(output);
        output.writeObject(QFElementValues);
        output.writeInt(key);
        output.writeInt(state);
        output.writeObject(theAttributeDefDefaultView);
    }
	
    public void readExternal (ObjectInput input) throws IOException,ClassNotFoundException {
        // The leading long is the version. Both flags start false: this is the outermost call and
        // the superclass data has not yet been read.
        readVersion(this,input,input.readLong(),false,false);		
    }

    /**
     * Returns true when this class's fields were read, or otherwise whatever the superclass read
     * reported.
     */
    protected boolean readVersion(AbstractQueryFormElementView thisObj, ObjectInput input, long readSUID, boolean calledFromDerived, boolean alreadyRead) throws IOException,ClassNotFoundException {
	if (readSUID == EXTERNALIZATION_VERSION_UID) {	    
	    return readVersion9120851203494847159L(input,readSUID,alreadyRead);	    	    
	} else {
	    boolean readSuper = readOldVersion(input,readSUID,calledFromDerived,alreadyRead);
	    // Only PDS input triggers the rewrite request, and only when the stream was not in the
	    // current format.
	    if (input instanceof PDSObjectInput) {
		EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
	    }	    
	    return readSuper;
	}
    }

    private boolean readOldVersion(ObjectInput input, long readSUID, boolean calledFromDerived, boolean alreadyRead) throws IOException,ClassNotFoundException {
	// Old-format streams fill the four fields directly and skip the superclass read.
	if (readSUID == OLD_FORMAT_VERSION_UID) {
	    QFElementValues = (Vector)input.readObject();
	    key = input.readInt();
	    state = input.readInt();
	    theAttributeDefDefaultView = (AttributeDefDefaultView)input.readObject();
	    return true;
	} else {
	    // alreadyRead means the superclass data was already consumed and a second version long was
	    // read. An unknown value at that point cannot be handled, so the stream is rejected.
	    if (alreadyRead) {
		throw new InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + readSUID + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
	    }
			
	    // Otherwise the long is treated as a superclass format version, and the superclass reads
	    // its own part.
	    boolean readSuper = super.readVersion(this,input,readSUID,false,false);
			
	    // After the superclass part, another version long for this class follows, except for the
	    // one superclass version excluded here. The recursive call passes alreadyRead=true so the
	    // superclass data is not read twice.
	    if (readSuper && !calledFromDerived && readSUID != -1234114570474951838L) {
		readVersion(this,input,input.readLong(),false,true);
	    }

	    return readSuper;
	}
    }
	
    public AttributeDefDefaultView getAttributeDefDefaultView() {
        return theAttributeDefDefaultView;
    }

    /**
     * Validation runs before assignment, so a rejected null leaves the current view unchanged.
     */
    public void setAttributeDefDefaultView(AttributeDefDefaultView theAttributeDefDefaultView) throws WTPropertyVetoException {
        theAttributeDefDefaultViewValidate(theAttributeDefDefaultView);
        this.theAttributeDefDefaultView = theAttributeDefDefaultView;
    }


    /**
     * The veto carries a PropertyChangeEvent holding the old and the rejected new value.
     */
    private void theAttributeDefDefaultViewValidate(AttributeDefDefaultView newTheAttributeDefDefaultView) throws WTPropertyVetoException {
        if (null == newTheAttributeDefDefaultView) {
            Object[] rp = {new PropertyDisplayName(CLASSNAME,"theAttributeDefDefaultView")};
            throw new WTPropertyVetoException("wt.introspection.introspectionResource", "22", rp, new PropertyChangeEvent(this, "theAttributeDefDefaultView", theAttributeDefDefaultView, newTheAttributeDefDefaultView));
        }
    }

    /**
     * Create an element of the series of values associated with a query form.
     */

    public AbstractQueryFormElementView(int updateCount, ObjectIdentifier theObjIdentifier, AttributeDefDefaultView theAttributeDefDefaultView) throws CSMClassificationNavigationException {
        super();

        // Each constructor starts with state 4, a hash-based key and an empty value vector.
        state = 4;
        key = hashCode();
        QFElementValues = new Vector();

        // A veto from any setter, including a null attribute view, is rethrown as
        // CSMClassificationNavigationException with the same message.
        try {
            setUpdateCount(updateCount);
            setObjectID(theObjIdentifier);
            setAttributeDefDefaultView(theAttributeDefDefaultView);
        } catch (WTPropertyVetoException ex) {
            if (logger.isTraceEnabled()) logger.trace(ex.getLocalizedMessage(),ex);		    
            throw new CSMClassificationNavigationException(ex.getMessage());
        }
    }


    /**
     * Create an element of the series of values associated with a query form.
     */

    public AbstractQueryFormElementView(AttributeDefDefaultView theAttributeDefDefaultView) throws CSMClassificationNavigationException {
        super();

        state = 4;
        key = hashCode();
        QFElementValues = new Vector();
        
        try {
            setAttributeDefDefaultView(theAttributeDefDefaultView);
        } catch (WTPropertyVetoException ex) {
            if (logger.isTraceEnabled()) logger.trace(ex.getLocalizedMessage(),ex);		    
            throw new CSMClassificationNavigationException(ex.getMessage());
        }
    }

    /**
     * Leaves the attribute view null. A concrete subclass can chain here for the public no-arg
     * constructor that Externalizable reading requires.
     */
    public AbstractQueryFormElementView() {
        super();
        state = 4;
        key = hashCode();
        QFElementValues = new Vector();
    }


    /**
     * Deep copy: the attribute view and each value view are cloned, so the copy shares none of
     * them. A null from super.clone() is passed through as null.
     */
    public Object clone() {
        AbstractQueryFormElementView cloned = (AbstractQueryFormElementView)super.clone();
        
        if (cloned == null) {
            return null;
        }
        
        if (theAttributeDefDefaultView != null) {
            cloned.theAttributeDefDefaultView = (AttributeDefDefaultView)theAttributeDefDefaultView.clone();
        }
        
        if (QFElementValues != null) {
            Vector v = (Vector)QFElementValues.clone();
            for (int i=0; i<v.size(); i++) {
                v.setElementAt(((AbstractQFElementValueView)v.elementAt(i)).clone(), i);                    
            }
            cloned.QFElementValues = v;
        }                
  
        return (Object) cloned;
    }
    

    /**
     * Copies the attribute view, the values and the state. The key and superclass fields are left
     * as they are.
     */
    public void update(CloneUpdateable from) throws WTException {
        if (!(from instanceof AbstractQueryFormElementView)) {
            Object[] rp = {this.getClass().getName(), from.getClass().getName()};
            throw new WTException(RESOURCE, "3", rp);
        }

        AbstractQueryFormElementView source = (AbstractQueryFormElementView) from;

        if (source.theAttributeDefDefaultView != null) {
            theAttributeDefDefaultView = (AttributeDefDefaultView)source.theAttributeDefDefaultView.clone();
        } else {
            theAttributeDefDefaultView = null;
        }
        
        // A null source vector leaves this object's vector unchanged, whereas a null source
        // attribute view clears this one.
        if (source.QFElementValues != null) {            
            Vector v = (Vector)source.QFElementValues.clone();
            for (int i=0; i<v.size(); i++) {
                v.setElementAt(((AbstractQFElementValueView)v.elementAt(i)).clone(), i);                    
            }
            QFElementValues = v;
        }                
        
        state = source.state;
    }
    

    /**
     * Only state 4 becomes 3. Any other state is left as it is.
     */
    protected void setStateDirty() {
        if (state == 4) {
            state = 3;
        }
    }

    public boolean isDirty() {
        // For example, 4 and 0 give false, while 3, 1 or any other value gives true.
        return (state == 4 || state == 0) ? false : true;
    }
	

    /**
     * Returns a new vector of clones, so edits to it are not stored until passed back through
     * setQFElementValues.
     */
    public Vector getQFElementValues() {
        if (QFElementValues == null) {
            return null;
        }

        Vector rv = new Vector();
        for (int i=0; i<QFElementValues.size(); i++) {
            rv.addElement(((AbstractQFElementValueView)QFElementValues.elementAt(i)).clone());
        }
        return rv;			
    }
	

    /**
     * Stores clones of the given elements, then advances the state with enforceState. A veto there
     * is logged, not thrown.
     */
    public void setQFElementValues(Vector source) {
        if (source == null) {
            QFElementValues = null;
        } else {
            QFElementValues = new Vector();
            for (int i=0; i<source.size(); i++) {
                QFElementValues.addElement(((AbstractQFElementValueView)source.elementAt(i)).clone());
            }            
        }
        
        try {
            enforceState();
        } catch (WTPropertyVetoException wve) {
            logger.error(wve.getLocalizedMessage(),wve);			 
        }
    }
	
    public abstract String getLocalizedDisplayString();	

    /**
     * Targets elementclassName, and each value view adds its expression built from this attribute
     * view and the context view. A null expression is skipped. If no value produces an expression,
     * for example with an empty vector, the method returns null rather than an empty spec. Class
     * lookup and veto failures are rethrown as CSMQueryException.
     */
    public SelectionSearchSpec getSearchSpecification(String elementclassName, AttributeDefDefaultView theContextAttDefView) throws CSMQueryException {        
        DefaultClassSearchSpec classSelectionSpec = new DefaultClassSearchSpec();
        boolean specHasEffect = false;
       
        try {
            classSelectionSpec.addTargetClass(elementclassName);
            classSelectionSpec.setRootSearchExpression(OperatorSearchExp.OR);
        } catch (ClassNotFoundException ex) {
            if (logger.isTraceEnabled()) logger.trace(ex.getLocalizedMessage(),ex);		    
            throw new CSMQueryException(ex.getMessage());
        } catch (WTPropertyVetoException wtpve) {
            if (logger.isTraceEnabled()) logger.trace(wtpve.getLocalizedMessage(),wtpve);		    
            throw new CSMQueryException(wtpve.getMessage());
        }
        
        for (int i=0; QFElementValues != null && i<QFElementValues.size(); i++) {
            AbstractAttributeSearchExp sel = ((AbstractQFElementValueView)QFElementValues.elementAt(i)).getSearchExpression(theAttributeDefDefaultView, theContextAttDefView);
            
            if (sel != null) {
                specHasEffect = true;
                classSelectionSpec.addSearchExpression(sel);
            }			    
        }

        if (logger.isTraceEnabled()) {
            String indent = "";
            logger.trace("***** AbstractQueryFormElementView: Search Specification *****");
            AbstractCSMQueryContainer.printSelectionSpec(classSelectionSpec,indent);
            logger.trace("**************************************************************");		    
        }
	
        return specHasEffect ? (SelectionSearchSpec) classSelectionSpec : null;
    }
  
    public int getState() {
        return state;
    }    

    /**
     * Stores any value without checks and without dirty tracking.
     */
    public void setState(int i) throws WTPropertyVetoException {
        state = i;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int i) throws WTPropertyVetoException {
        key = i;
    }
	
    /**
     * With alreadyRead=true, readOldVersion has already had the superclass read its data, so that
     * step is skipped here.
     */
    private boolean readVersion9120851203494847159L(ObjectInput input, long readSUID, boolean alreadyRead) throws IOException,ClassNotFoundException {
        if (!alreadyRead) {
            super.readExternal(input);
        }
        QFElementValues = (Vector)input.readObject();
        key = input.readInt();
        state = input.readInt();
        theAttributeDefDefaultView = (AttributeDefDefaultView)input.readObject();
        return true;
    }

    /**
     * Updates in place the first stored value matching by persisted identity or by key. No match
     * means nothing is added, and a null argument is ignored.
     */
    protected void replaceQFElementValue (AbstractQFElementValueView theQFElementValue) throws WTException {
        if (theQFElementValue == null) {
            return;
        }
	
        for (int i=0; QFElementValues != null && i<QFElementValues.size(); i++) {
            AbstractQFElementValueView qif = (AbstractQFElementValueView)QFElementValues.elementAt(i);

            // Persisted identity is checked first for each element. Key matching applies only when
            // the incoming key is non-zero, so a zero key never matches.
            if (theQFElementValue.isPersistedObjectEqual(qif)) {
                updateQFElementValue(qif,theQFElementValue);
                break;  
            } else if (theQFElementValue.getKey() != 0) {
                if (theQFElementValue.getKey() == qif.getKey()) {
                    updateQFElementValue(qif,theQFElementValue);
                    break;  
                }
            }			
        }
    }

    protected void updateQFElementValue (AbstractQFElementValueView qif, AbstractQFElementValueView theQFElementValue) throws WTException {
        if (qif == null || theQFElementValue == null) {
            return;
        }
		
        if (qif instanceof AbstractQFElementValueView) {
            qif.update(theQFElementValue);
        }			
    }

    /**
     * State 3 stays 3 and state 4 becomes 3. Every other state becomes 1; for example, 0 becomes
     * 1, after which isDirty returns true.
     */
    protected void enforceState() throws WTPropertyVetoException {
        if (getState() == 3) {
            return;
        }
	
        if (getState() == 4) {
            setState(3);
        } else if (getState() == 0 || getState() == 2) {
            setState(1);
        } else {
            setState(1);
        }		
    }
}
