/*
 * Keeps, for one named shadow context and target, lists of object references sorted by DeltaType,
 * and works out how the embedded objects of each primary differ from those already registered. The
 * factories build a concrete manager, and callers then work through two inner views that forward
 * to the private methods here: _DeltaListManager edits the lists, and _ShadowManager registers
 * baselines. registerEmbeddedObjects compares each primary's embedded objects with the registered
 * ones. It moves a primary from UNCHANGED to CHANGED once one of them is new, belongs to another
 * primary or is missing, and it queues the links to write. It then computes a delta map and tells
 * any listener. commitRegistration must follow: it creates the queued baselines, stores the shadow
 * links and clears the queued sets, so results depend on calling register before commit.
 */
package wt.delta;

import com.ptc.windchill.classproxy.WorkPackageClassProxyFoundation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import wt.facade.ixb.profile.ProfilePoint;
import wt.fc.ObjectReference;
import wt.fc.PersistenceServerHelper;
import wt.fc.WTReference;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTSet;
import wt.fc.collections.WTValuedMap;
import wt.log4j.LogR;
import wt.method.MethodContext;
import wt.method.RemoteAccess;
import wt.shadow.DeltaHelper;
import wt.shadow.ShadowBaseline;
import wt.shadow.ShadowContext;
import wt.shadow.ShadowHelper;
import wt.shadow.ShadowObject;
import wt.shadow.ShadowObjectRole;
import wt.shadow.ShadowTarget;
import wt.shadow.StandardShadowObject;
import wt.shadowLink.ShadowLink;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Abstract base that holds all list and embedded-tracking state; the factories below return
 * DeltaManagerBasic or DeltaManagerNoDiff instances.
 */
public abstract class DeltaManagerImpl implements DeltaManager,RemoteAccess {

	private static final Logger LOGGER = LogR.getLogger(DeltaManagerImpl.class.getName()) ;
	private static final long serialVersionUID = 1L;

	/**
	 * Prefix for profiling names, so the action in deleteRegistration is named
	 * "ProfAction_Shadow_DeltaManagerImpl_deleteRegistration".
	 */
	private final String ppClassName = "Shadow_" + DeltaManagerImpl.class.getSimpleName();
	private final boolean onlyForCleanup = false;

	/**  member variables  */
	protected ShadowContext currentContext;
	/**
	 * Looked up by name in createContextTarget; it stays null when no parent name is given.
	 * getRelatedContextsFromChildToRoot adds parent ids only when it is set.
	 */
	protected ShadowContext parentContext;
	protected ShadowTarget shadowTarget;
	/**
	 * DeltaType to reference collection; null until the first add. Every read of the ABSENT entry
	 * goes through ShadowHelper.getObjectsFromShadowBaselines in get.
	 */
	protected HashMap< DeltaType, WTCollection> objects;

	/**
	 * Set through _DeltaListManager.setObjectChangedListener; while it is null,
	 * movePrimaryFromUnchangedToChanged records nothing and notifyObjectsChanged returns at once.
	 */
	private ObjectChangedListener listenerObjectChanged;
	//Maps for tracking primary objects between input set and existing primary set.
	protected Map<ObjectReference,ShadowObject> masterObjRefToPrimaryMap= new HashMap<ObjectReference,ShadowObject>();
	/**
	 * Mirrors everything added to CHANGED or UNCHANGED and loses entries removed from them;
	 * newRegisterEmbeddedObjects uses membership to tell a primary from an earlier baseline from a
	 * new one.
	 */
	protected WTHashSet inputChangedPlusUnChangedShadowObjectSet= new WTHashSet();
	/**
	 * Keys are compared with input embedded objects after their checksum is switched into
	 * equality; the value is the registered counterpart that replaces a matching input object.
	 */
	protected Map<ShadowObject,ShadowObject> embeddedShadowObjectSetForChangedPlusUnChanged;

	//Map for tracking primary objects/secondaries
	protected Map<ObjectReference,Set<ShadowObject>> primaryToEmbeddedExisting= new  HashMap<ObjectReference,Set<ShadowObject>>();
	/**
	 * Primary baselines of the current context, loaded in persistEmbeddedInformation and kept
	 * between commits; newly created primaries are added to it.
	 */
	private Set<ShadowObject> newPrimary;
	/**
	 * Input embedded objects with no registered counterpart; they become SECONDARY baselines at
	 * commit, and the set is then replaced with an empty one.
	 */
	private Set<ShadowObject> newEmbeddedSet=new HashSet<ShadowObject>();
	/**
	 * Primaries moved from UNCHANGED to CHANGED; they become PRIMARY baselines at commit.
	 */
	private Set<ShadowObject> changedPrimarySet=new HashSet<ShadowObject>();
	/**
	 * Primary reference to the embedded objects it must be linked to at commit. An entry can start
	 * empty when a primary changes only through a missing embedded object, and the input set is
	 * added right after.
	 */
	private  Map<ObjectReference,Set<ShadowObject>> primaryToEmbeddedToBePersisted=new HashMap<ObjectReference,Set<ShadowObject>>();
	/**
	 * Embedded objects of primaries still judged unchanged; if the primary moves to CHANGED later,
	 * movePrimaryFromUnchangedToChanged hands them over to the persist map.
	 */
	private  final Map<ObjectReference,Set<ShadowObject>> unChangedPrimaryToEmbeddedMap=new HashMap<ObjectReference,Set<ShadowObject>>();
	/**
	 * Context ids with the current one first and its parents after it. newCheckRegistration reads
	 * this field directly, so the getter or setter must have filled it for the delta to see those
	 * contexts.
	 */
	protected ArrayList<Long> relatedContextsFromChildToRoot;
	/**
	 * Primaries collected for the listener across calls; nothing in this class clears it, so each
	 * notification carries every primary gathered so far.
	 */
	private final WTSet changedObjectsForListener=new WTHashSet();
	/**
	 * Per primary, class type name to registered embedded objects; built once per primary by
	 * constructPrimaryToEmbeddedExistingClassBasedMap and then only read.
	 */
	private final Map<ObjectReference,Map<String,Set<ShadowObject>>> primaryToEmbeddedExistingClassBased=new HashMap<ObjectReference,Map<String,Set<ShadowObject>>>();

	/**
	 * Builds a DeltaManagerBasic inside a profiling activity sized by inputObjects.size(), so
	 * inputObjects must not be null here.
	 */
	public static DeltaManager newDeltaManager(
			String contextName, String parentName, WTCollection inputObjects) throws WTException {

		try(ProfilePoint pp=ProfilePoint.profileActivity("ProfActivity_DeltaManager_main",inputObjects.size());) {

			return new DeltaManagerBasic( contextName,  parentName,  inputObjects);

		}
	}	

	/**
	 * With noDiff true it builds a DeltaManagerNoDiff; with false it falls through to the
	 * three-argument factory and its profiling.
	 */
	public static DeltaManager newDeltaManager(
			String contextName, String parentName, WTCollection inputObjects, boolean noDiff) throws WTException {

		DeltaManager manager = null;
		if(noDiff){
			try(ProfilePoint pp=ProfilePoint.profileActivity("ProfActivity_DeltaManager_noDiff")) {
				manager = new DeltaManagerNoDiff(contextName, parentName, inputObjects);
			}
		} else {
			manager = newDeltaManager(  contextName,  parentName,  inputObjects);
		}
		return manager;
	}	

	/**
	 * Passes initDiff and the embedded type names on to DeltaManagerBasic.
	 */
	public static DeltaManager newDeltaManager(
			String contextName, String parentName, WTCollection inputObjects,boolean initDiff, Set embeddedTypes) throws WTException {

		try(ProfilePoint pp=ProfilePoint.profileActivity("ProfActivity_DeltaManager_forEmbedded")) {

			return new DeltaManagerBasic(contextName, parentName, inputObjects,initDiff,embeddedTypes);

		}	
	}


	/**
	 * Builds a manager from a context name alone, without input objects.
	 */
	public static DeltaManager newDeltaManager(String contextName) throws WTException {
		return  new DeltaManagerBasic(contextName);
	}





	/**
	 * Each call yields a new inner view bound to this manager; the view holds no state, so all
	 * views share the outer lists.
	 */
	@Override
	public ShadowManager getShadowManager() { return (this).new _ShadowManager(); }

	@Override
	public DeltaListManager getDeltaListManager() {
		return (this).new _DeltaListManager();
	}

	/**
	 * Removes the whole shadow context this manager works in.
	 */
	@Override
	public void deleteRegistration() throws WTException {

		try(ProfilePoint pp=ProfilePoint.profileAction( "ProfAction_"+ppClassName+"_deleteRegistration");) {

			// Without a resolved current context there is nothing to delete, so the call fails
			// instead of passing null on.
			if ( currentContext == null ) { throw new WTException( "Registrations can be deleted only from the existing context. Here context is " + currentContext );	}

			ShadowHelper.deleteShadowContext( currentContext );
		} 


	}

	/**
	 * A null or empty name is never looked up and gives false.
	 */
	@Override
	public boolean contextExists( String contextName) throws WTException {	
		return getContext(contextName)!=null; 
	}

	protected class _ShadowManager implements ShadowManager {

		@Override
		public  WTValuedMap registerObjects( DeltaType deltaType) throws WTException { return DeltaManagerImpl.this.registerObjects( deltaType);	}

		/**
		 * The time and count go to the debug log only; persistEmbeddedInformation does the work.
		 */
		@Override
		public void commitRegistration() throws WTPropertyVetoException, WTException { 
			long startTime=System.currentTimeMillis();
			DeltaManagerImpl.this.persistEmbeddedInformation();
			printTimeTaken("commitRegistration",startTime,newEmbeddedSet.size());
		}

		@Override
		public  WTValuedMap registerDeletedObjects( WTCollection deletedObjects) throws WTException { return DeltaManagerImpl.this.registerDeletedObjects( deletedObjects); }


		/**
		 * Entry point for the embedded comparison; commitRegistration should follow so that the
		 * queued baselines and links are written.
		 */
		@Override
		public HashMap< DeltaType, WTCollection> registerEmbeddedObjects( WTKeyedMap primaryToEmbeddedObjects,Set<String> embeddedTypes)throws WTException, WTPropertyVetoException {
			return DeltaManagerImpl.this.newRegisterEmbeddedObjects(primaryToEmbeddedObjects,embeddedTypes);
		}
	}



	protected class _DeltaListManager implements DeltaListManager {

		@Override
		public boolean add( DeltaType deltaType, WTCollection objects ) throws WTException { return DeltaManagerImpl.this.add(deltaType, objects ); }

		@Override
		public boolean add( DeltaType deltaType, ObjectReference object ) throws WTException  { return DeltaManagerImpl.this.add(deltaType, object ); }

		@Override
		public boolean move( DeltaType moveFrom, DeltaType moveTo, WTCollection objects ) throws WTException  { return  DeltaManagerImpl.this.move( moveFrom, moveTo, objects ); }

		@Override
		public boolean move( DeltaType moveFrom, DeltaType moveTo, ObjectReference object ) throws WTException  { return DeltaManagerImpl.this.move( moveFrom, moveTo, object );	 }

		@Override
		public boolean remove(DeltaType deltaType, WTCollection objects) throws WTException  { return  DeltaManagerImpl.this.remove(deltaType, objects); }

		@Override
		public boolean remove( DeltaType deltaType, ObjectReference object )  throws WTException  { return DeltaManagerImpl.this.remove(deltaType, object ); }

		@Override
		public boolean contains(DeltaType deltaType, ObjectReference object) throws WTException { return DeltaManagerImpl.this.contains(deltaType, object); }

		@Override
		public boolean contains(DeltaType deltaType, WTCollection objects) throws WTException { return DeltaManagerImpl.this.contains(deltaType, objects);	}

		@Override
		public WTCollection get(DeltaType deltaType) throws WTException { 	 return DeltaManagerImpl.this.get(deltaType); }

		@Override
		public WTCollection get( DeltaType deltaType, WTCollection objects) throws WTException { return DeltaManagerImpl.this.get(deltaType, objects); 	}

		/**
		 * Replaces any earlier listener; passing null stops further notifications.
		 */
		@Override
		public void setObjectChangedListener(ObjectChangedListener listener)
				throws WTException {
			listenerObjectChanged=listener;
		}

	}

	/**
	 * A null collection gives null with nothing created. Otherwise a WTHashSet copy collapses
	 * duplicates before the baselines are created for the current context and target.
	 */
	protected WTValuedMap registerObjects( WTCollection workingObjects) throws WTException {

		try(ProfilePoint pp=ProfilePoint.profileAction( "ProfAction_"+ppClassName+"_registerObjects");) {

			WTValuedMap result = null;

			if ( workingObjects != null ) {
				WTSet baseLine = new WTHashSet( workingObjects );
				result = ShadowHelper.createShadowBaseLine( currentContext, shadowTarget, baseLine);
			}

			return result;
		}

	}

	/**
	 * Needs every deleted object to be listed under ABSENT. A null or empty input returns null at
	 * once, and an empty ABSENT list raises an exception.
	 */
	private WTValuedMap registerDeletedObjects( WTCollection deletedObjects) throws WTException {

		try(ProfilePoint pp=ProfilePoint.profileAction( "ProfAction_"+ppClassName+"_registerDeletedObjects");)  {

			WTValuedMap result = null;


			if (  deletedObjects == null || deletedObjects.isEmpty())		return result;

			if ( (getDeltaListManager().get(DeltaType.ABSENT) == null) ||

					(getDeltaListManager().get(DeltaType.ABSENT)).isEmpty())
				throw new WTException("objects are not part of DeltaType.ABSENT");
			
			//Check that all objects in deletedObjects are present in DeltaType.ABSENT list
			
			if (!(getDeltaListManager().contains(DeltaType.ABSENT, deletedObjects) ) ) {
				
				throw new WTException("All objects are not part of DeltaType.ABSENT");
			}	

			// Only the first element is checked. A reference to a class other than ShadowBaseline
			// makes the method look up the baselines of all deleted objects. Any other element
			// leaves remoteBaselineToDelete null, so the result is null.
			Object anObject = deletedObjects.iterator().next();

			WTSet remoteBaselineToDelete = null;

			if( anObject instanceof WTReference ) {
				WTReference wtReference = (WTReference) anObject;
				Class<?> referencedClass = wtReference.getReferencedClass();

				if ( !ShadowBaseline.class.equals( referencedClass )) {

					HashMap baseLineMap = ShadowHelper.getShadowBaseLine( currentContext, shadowTarget, new WTHashSet(deletedObjects), true );
					remoteBaselineToDelete=new WTHashSet(baseLineMap.values());
				} 
			} 


			if ( remoteBaselineToDelete != null ){

				WTSet localBaselineToRegister = new WTHashSet();
				// An empty local set together with the remote baselines asks createShadowBaseLine
				// to register nothing new and only remove the baselines of the deleted primaries.
				result = ShadowHelper.createShadowBaseLine( currentContext, shadowTarget, localBaselineToRegister, remoteBaselineToDelete,  ShadowObjectRole.PRIMARY );
			}

			return result;	

		}

	}


	/**
	 * Returns the input references that are also in the UNCHANGED list; the deltaType argument is
	 * not read. Null input or a missing UNCHANGED list gives null, and each input element is cast
	 * to ObjectReference.
	 */
	private WTCollection get(DeltaType deltaType, WTCollection inputLatestObjects) throws WTException {

		WTCollection absentObjects= null;

		if (inputLatestObjects == null )	return absentObjects;

		DeltaListManager deltaManager = getDeltaListManager();
		absentObjects= deltaManager == null ? null : deltaManager.get(DeltaType.UNCHANGED);
		if (absentObjects == null)	  return absentObjects;
		WTCollection returnAbsentObjects=new WTHashSet();

		Iterator iter = inputLatestObjects.iterator();
		while ( iter.hasNext() ) {

			ObjectReference objectRef = (ObjectReference)iter.next();

			if (absentObjects.contains(objectRef))
				returnAbsentObjects.add(objectRef);

		}

		return returnAbsentObjects;

	}	 



	protected void createContextTarget( String contextName, String parentContextName, String contextTargetName) throws WTException {

		createContextTarget( contextName, parentContextName, contextTargetName, null );

	}

	/**
	 * The target is resolved first because creating a context needs it. A parent name that is
	 * given but not found raises an exception, while a null or empty name means no parent. An
	 * existing context of this name is reused unchanged, and releaseAction applies only when a new
	 * one is created.
	 */
	protected void createContextTarget( String contextName, String parentContextName, String contextTargetName, Enum releaseAction) throws WTException {

		shadowTarget = createShadowTarget( contextTargetName );
		
		parentContext = getContext( parentContextName );
		
		if ( ( parentContextName != null && !parentContextName.isEmpty()) && parentContext == null ) {
			throw new WTException( "parent context " + parentContextName + " not found");
		}
		currentContext = getContext( contextName );
		if (currentContext != null) {
			return;
		} else if (releaseAction == null) {
			currentContext = ShadowHelper.createShadowContext( contextName, parentContext, shadowTarget );
		} else {
			currentContext = ShadowHelper.createShadowContext( contextName, parentContext, shadowTarget, releaseAction );		
		}


	}

	/**
	 * Returns the target with this name, creating it only when the lookup finds none.
	 */
	private ShadowTarget createShadowTarget( String targetName ) throws WTException {



		ShadowTarget shTarget=ShadowHelper.getShadowTarget(targetName);

		if(shTarget==null){
			return ShadowHelper.createShadowTaget( targetName );
		}
		else { return shTarget; }

	}


	/**
	 * A null or empty name returns null without any lookup.
	 */
	protected ShadowContext getContext( String contextName ) throws WTException {

		ShadowContext shadowContext = null;

		if ( contextName != null && !contextName.isEmpty())

			shadowContext = ShadowHelper.getShadowContext( contextName );

		return shadowContext;

	} 



	/**
	 * Registers only the NEW or CHANGED list; other types raise an exception. The null check on
	 * objects runs first, so before any add even a wrong type returns null instead of raising an
	 * exception.
	 */
	private WTValuedMap registerObjects(  DeltaType deltaType ) throws WTException {

		WTValuedMap result = null;

		if ( objects == null ) return result;

		else if( deltaType != DeltaType.NEW && deltaType != DeltaType.CHANGED  )
		{
			throw new WTException("Objects from DeltaType other than NEW or CHANGED can not be registered");

		}
		else
		{ 
			WTCollection input = objects.get(deltaType);	    	
			return registerObjects( input );
		}

	}


	/**
	 * Builds a new set from the stored list plus the additions and puts it in place under the
	 * map's lock, so duplicates collapse. CHANGED and UNCHANGED additions are mirrored into
	 * inputChangedPlusUnChangedShadowObjectSet.
	 */
	private boolean add( DeltaType deltaType, WTCollection addObjects ) throws WTException {


		WTCollection allObjects = getDeltaTypeObjectsToAddObjects(deltaType);

		allObjects.addAll( addObjects );   

		synchronized(objects) {
			this.objects.put( deltaType, allObjects );
		}

		if(deltaType==DeltaType.CHANGED||deltaType==DeltaType.UNCHANGED){
			this.inputChangedPlusUnChangedShadowObjectSet.addAll(addObjects);
		}

		return true;

	}

	/**
	 * Creates the map on first use and returns a copy of the current list, or an empty set, so the
	 * caller can add to it before storing.
	 */
	protected WTCollection getDeltaTypeObjectsToAddObjects(DeltaType deltaType)
			throws WTException {
		if ( objects == null ) objects = new HashMap();

		WTCollection allObjects = new WTHashSet();

		WTCollection existingObjects = get( deltaType );


		if ( existingObjects != null ) allObjects.addAll( existingObjects );

		return allObjects;
	}

	/**
	 * Single-reference form of add, with the same copy, store and mirror steps.
	 */
	private boolean add( DeltaType deltaType, ObjectReference object ) throws WTException {

		WTCollection allObjects = getDeltaTypeObjectsToAddObjects(deltaType);

		allObjects.add( object );   

		synchronized(objects) {
			this.objects.put( deltaType, allObjects );	
		}


		if(deltaType==DeltaType.CHANGED||deltaType==DeltaType.UNCHANGED){
			this.inputChangedPlusUnChangedShadowObjectSet.add(object);
		}
		return true;
	}

	/**
	 * Returns false if no lists exist, the source list is missing, or not all objects are in it,
	 * and in those cases nothing changes. Removing before adding keeps the mirror set right when
	 * moving between CHANGED and UNCHANGED. Only a move from UNCHANGED to CHANGED marks the
	 * primaries for new baselines.
	 */
	private synchronized boolean move( DeltaType moveFrom, DeltaType moveTo, WTCollection objects ) throws WTException {

		if ( this.objects == null ) {


			return false;

		}

		WTCollection fromCollection = get( moveFrom );

		if (  fromCollection == null ) {


			return false;

		}

		if ( !contains( moveFrom, objects )) {


			return false;

		}

		DeltaListManager deltaMgr = getDeltaListManager();

		deltaMgr.remove(moveFrom, objects);
		deltaMgr.add( moveTo, objects );


		if((moveFrom==DeltaType.UNCHANGED)&&moveTo==DeltaType.CHANGED){

			Iterator iter= objects.iterator();
			while(iter.hasNext()){
				// A reference with no entry in masterObjRefToPrimaryMap adds null to
				// changedPrimarySet.
				ShadowObject primary=this.masterObjRefToPrimaryMap.get(iter.next());
				this.changedPrimarySet.add(primary);
			}


		}

		return true;

	}
	/**
	 * Single-reference move with the same checks; the primary is looked up before the type test
	 * but used only for a move from UNCHANGED to CHANGED.
	 */
	private boolean move( DeltaType moveFrom, DeltaType moveTo, ObjectReference object ) throws WTException {

		if ( objects == null ) return false;

		if ( get( moveFrom ) == null ) return false;

		if ( !contains( moveFrom, object ) ) return false;

		DeltaListManager deltaMgr = getDeltaListManager();

		deltaMgr.remove(moveFrom, object);
		deltaMgr.add( moveTo, object );


		ShadowObject sObj = this.masterObjRefToPrimaryMap.get(object);
		if((moveFrom==DeltaType.UNCHANGED)&&moveTo==DeltaType.CHANGED){

			this.changedPrimarySet.add(sObj);
		}

		return true;

	}

	/**
	 * Removes in place from the stored set, which is cast to WTSet, and returns false only when no
	 * list exists. For CHANGED and UNCHANGED it also drops each reference from the mirror set and
	 * from the embedded map keys.
	 */
	private synchronized boolean remove( DeltaType deltaType, WTCollection removeObjects) throws WTException {

		if ( objects == null ) return false;

		WTCollection targetSet = get( deltaType );

		if ( targetSet == null ) return false;

		WTSet gettargetSet = (WTSet) targetSet;
		gettargetSet.removeAll( removeObjects );
		objects.put(deltaType, gettargetSet);

		if ( deltaType==DeltaType.CHANGED||deltaType==DeltaType.UNCHANGED) {

			Iterator iter = removeObjects.iterator(); 

			while (iter.hasNext())  {

				ObjectReference objectRef = (ObjectReference)iter.next();

				if ( this.inputChangedPlusUnChangedShadowObjectSet != null && this.inputChangedPlusUnChangedShadowObjectSet.contains(objectRef) ) {

					this.inputChangedPlusUnChangedShadowObjectSet.remove(objectRef);

				}
				if ( this.embeddedShadowObjectSetForChangedPlusUnChanged != null && this.embeddedShadowObjectSetForChangedPlusUnChanged.containsKey(objectRef) ) {

					this.embeddedShadowObjectSetForChangedPlusUnChanged.remove(objectRef);

				}


			}   

		}

		return true;

	}

	/**
	 * Single-reference form of remove; removing a reference that is not present still returns
	 * true.
	 */
	private synchronized boolean remove( DeltaType deltaType, ObjectReference removeObject ) throws WTException {

		if ( objects == null ) return false;

		WTCollection targetSet = get( deltaType );

		if ( targetSet == null ) return false;

		targetSet.remove(removeObject);

		objects.put(deltaType, targetSet);

		if(deltaType==DeltaType.CHANGED||deltaType==DeltaType.UNCHANGED){

			if ( this.inputChangedPlusUnChangedShadowObjectSet != null && this.inputChangedPlusUnChangedShadowObjectSet.contains(removeObject) ) {

				this.inputChangedPlusUnChangedShadowObjectSet.remove(removeObject);

			}
			if ( this.embeddedShadowObjectSetForChangedPlusUnChanged != null && this.embeddedShadowObjectSetForChangedPlusUnChanged.containsKey(removeObject)) {

				this.embeddedShadowObjectSetForChangedPlusUnChanged.remove(removeObject);

			}

		}

		return true;

	}

	/**
	 * False when there are no lists or no list for this type; otherwise plain membership.
	 */
	private boolean contains(DeltaType deltaType, ObjectReference object) throws WTException {

		if ( objects == null )  return false;

		WTCollection targetSet = get( deltaType );

		if ( targetSet == null ) return false;

		return targetSet.contains(object);

	}

	/**
	 * True only when every given object is in the list; a missing list gives false.
	 */
	private boolean contains(DeltaType deltaType, WTCollection objects) throws WTException {

		if ( this.objects == null )	  return false;

		WTCollection targetSet = get( deltaType );



		if ( targetSet == null ) return false;

		return targetSet.containsAll( objects );

	}

	/**
	 * The ABSENT entry is converted on every read through
	 * ShadowHelper.getObjectsFromShadowBaselines; the other types return the stored collection
	 * itself, so callers that change it change the stored list.
	 */
	private WTCollection get(DeltaType deltaType)throws WTException {

		if (objects == null) return null;

		if(deltaType == DeltaType.ABSENT)
			return ShadowHelper.getObjectsFromShadowBaselines(objects.get( deltaType ));
		else
			return objects.get( deltaType );

	}

	public WTHashSet getInputChangedPlusUnChangedShadowObjectSet() {
		return inputChangedPlusUnChangedShadowObjectSet;
	}



	/**
	 * Replaces the mirror set that add, remove and newRegisterEmbeddedObjects all share.
	 */
	public void setInputChangedPlusUnChangedShadowObjectSet(
			WTHashSet inputChangedPlusUnChangedShadowObjectSet) {
		this.inputChangedPlusUnChangedShadowObjectSet = inputChangedPlusUnChangedShadowObjectSet;
	}

	public Map<ShadowObject,ShadowObject> getSecondaryShadowObjectSetForChangedPlusUnChanged() {
		return this.embeddedShadowObjectSetForChangedPlusUnChanged;
	}


	/**
	 * Replaces the lookup of registered embedded objects; with null, no input embedded object is
	 * matched in the new-primary branch.
	 */
	public void setSecondaryShadowObjectSetForChangedPlusUnChanged(
			Map<ShadowObject,ShadowObject> embeddedShadowObjectSetForChangedPlusUnChanged) {
		this.embeddedShadowObjectSetForChangedPlusUnChanged = embeddedShadowObjectSetForChangedPlusUnChanged;
	}

	
	/*
	 * Classifies the embedded objects of each primary and returns the computed delta map.
	 */
	
	private synchronized HashMap<DeltaType, WTCollection> newRegisterEmbeddedObjects(WTKeyedMap primaryToEmbeddedObjects,Set<String> embeddedTypes) throws WTPropertyVetoException, WTException{

		// Holds this manager's lock for the whole comparison, because it moves primaries between
		// lists and fills the shared maps that commit reads.
		try (ProfilePoint pp= ProfilePoint.profileAction( "ProfAction_"+ppClassName+"newRegisterEmbeddedObjects");) {





			HashMap<DeltaType,WTCollection>  deltaMap=null;

			// Null or empty input returns null; no delta is computed and no listener is told.
			if(primaryToEmbeddedObjects == null || primaryToEmbeddedObjects.isEmpty())
				return deltaMap;

			if(LOGGER.isDebugEnabled()) LOGGER.debug("newRegisterEmbeddedObjects: primary size="+primaryToEmbeddedObjects.keySet().size());

			Set primarySet=primaryToEmbeddedObjects.keySet();


			Iterator iter=primarySet.iterator();
			// Collects each primary's input embedded objects as shadow objects for the delta
			// computation after the loop.
			HashMap< ObjectReference, Set<ShadowObject>> primaryToEmbeddedInput=new HashMap< ObjectReference,Set<ShadowObject>>();


			while(iter.hasNext()){

				ObjectReference primaryRef=(ObjectReference) iter.next();
				// Registered counterparts matched for this primary; they later replace the equal
				// input objects.
				Set existingEmbeddedPerPrimary=new HashSet();

				WTHashSet embeddedObjectsPerPrimary=(WTHashSet)primaryToEmbeddedObjects.get(primaryRef);

				if(embeddedObjectsPerPrimary!=null&&LOGGER.isDebugEnabled()) LOGGER.debug("newRegisterEmbeddedObjects: secondary size="+embeddedObjectsPerPrimary.size());

				// The WTHashSet of input embedded objects is grouped by class name and then turned
				// into shadow objects.
				Set inputEmbeddedPerPrimarySet= DeltaHelper.convertToShadowObjectSet(DeltaHelper.convertToClassNameToObjectListMap(embeddedObjectsPerPrimary));
				primaryToEmbeddedInput.put(primaryRef, inputEmbeddedPerPrimarySet);

				StandardShadowObject temp=null;

				boolean isChangedEmbeddedObjectDetected=false;

				// With full-with-incremental manifests enabled, an UNCHANGED primary goes to NEW.
				// The remove inside move also drops it from the mirror set, so the next test fails
				// and the primary takes the new-primary branch.
				if(this.inputChangedPlusUnChangedShadowObjectSet!=null&&this.inputChangedPlusUnChangedShadowObjectSet.contains(primaryRef)) {
					if(WorkPackageClassProxyFoundation.isFullWithIncrementalManifestEnabled() ) {
						this.move(DeltaType.UNCHANGED, DeltaType.NEW, primaryRef);
					}
				} 
				
				if(this.inputChangedPlusUnChangedShadowObjectSet!=null&& this.inputChangedPlusUnChangedShadowObjectSet.contains(primaryRef)) {

					{

						if( LOGGER.isDebugEnabled() ) { LOGGER.debug("Primary is from earlier baseline"+primaryRef.toString());	}

						// A primary already in CHANGED counts as changed from the start, so no
						// move from UNCHANGED is attempted for it.
						isChangedEmbeddedObjectDetected= this.objects.get(DeltaType.CHANGED)!=null? this.objects.get(DeltaType.CHANGED).contains(primaryRef):false;

						Iterator secIter=inputEmbeddedPerPrimarySet.iterator();

						while(secIter.hasNext()) {


							StandardShadowObject secondary=(StandardShadowObject)secIter.next();// shadow object from input set.
							if(LOGGER.isDebugEnabled()) LOGGER.debug("Embedded object to be checked::"+secondary);
							// The checksum joins equality before the lookups, so an embedded
							// object whose checksum differs from the registered one is not matched
							// to it.
							secondary.setIncludeChecksumInEquals(true);
							// No registered counterpart, so the object is new. The first new one
							// found for a primary still in UNCHANGED moves that primary to
							// CHANGED, and the flag stops further moves.
							if(this.embeddedShadowObjectSetForChangedPlusUnChanged!=null&&this.embeddedShadowObjectSetForChangedPlusUnChanged.keySet()!=null&& ! this.embeddedShadowObjectSetForChangedPlusUnChanged.keySet().contains(secondary)) {


								this.newEmbeddedSet.add(secondary);
								if(LOGGER.isDebugEnabled()) LOGGER.debug("Adding to the new set, objectid = "+ secondary.getClassType()+ " Id ="+secondary.getID() + " newset size = "+ this.newEmbeddedSet.size());
								if(!isChangedEmbeddedObjectDetected&&this.objects.get(DeltaType.UNCHANGED).contains(primaryRef)) {
									if(LOGGER.isDebugEnabled()) LOGGER.debug("Move to CHANGED from UNCHANGED: " + primaryRef);
									this.movePrimaryFromUnchangedToChanged(primaryRef);
									isChangedEmbeddedObjectDetected=true;
								}
							}else {


								// A registered object that is also among this primary's own
								// embedded objects is reused unchanged. One registered elsewhere
								// is still reused, but it marks the primary as changed.
								Set<ShadowObject> existingEmbeddePerPrimary=this.primaryToEmbeddedExisting.get(primaryRef);

								if(existingEmbeddePerPrimary!=null &&existingEmbeddePerPrimary.contains(secondary)) {

									existingEmbeddedPerPrimary.add(this.embeddedShadowObjectSetForChangedPlusUnChanged.get(secondary));

								}else {

									if(!isChangedEmbeddedObjectDetected&&this.objects.get(DeltaType.UNCHANGED).contains(primaryRef)) {
										if(LOGGER.isDebugEnabled()) LOGGER.debug("Move to CHANGED from UNCHANGED: " + primaryRef);
										this.movePrimaryFromUnchangedToChanged(primaryRef);
										isChangedEmbeddedObjectDetected=true;

									}
									existingEmbeddedPerPrimary.add(this.embeddedShadowObjectSetForChangedPlusUnChanged.get(secondary));
								}
							}

						}
						// When no embedded object changed, a registered embedded object of a
						// requested type that is missing from the input still changes the primary.
						// An empty persist entry is ensured so the primary gets links at commit.
						if(!isChangedEmbeddedObjectDetected) {
							boolean stateOfAbsent=this.processAbsentEmbedded(primaryRef, inputEmbeddedPerPrimarySet, embeddedTypes);
							if(stateOfAbsent) {

								this.movePrimaryFromUnchangedToChanged(primaryRef);
								isChangedEmbeddedObjectDetected=true;
								Set dummy=new HashSet();
								if(!this.primaryToEmbeddedToBePersisted.containsKey(primaryRef)) {
									this.primaryToEmbeddedToBePersisted.put(primaryRef, dummy);
								}
							}
						}
						// replace input embedded objects by their already registered counterparts
						inputEmbeddedPerPrimarySet.removeAll(existingEmbeddedPerPrimary);


						inputEmbeddedPerPrimarySet.addAll(existingEmbeddedPerPrimary);
						// Changed primaries queue their embedded objects for linking. Unchanged
						// ones park them in case a later step moves the primary to CHANGED.
						if(isChangedEmbeddedObjectDetected) {
							if(this.primaryToEmbeddedToBePersisted.containsKey(primaryRef)) {
								Set temSet=primaryToEmbeddedToBePersisted.get(primaryRef);
								temSet.addAll(inputEmbeddedPerPrimarySet);

							}else {
								Set temSet=new HashSet();
								temSet.addAll(inputEmbeddedPerPrimarySet);
								this.primaryToEmbeddedToBePersisted.put(primaryRef,temSet);
							}
						}else {
							if(this.unChangedPrimaryToEmbeddedMap.containsKey(primaryRef)) {
								Set tempSet=this.unChangedPrimaryToEmbeddedMap.get(primaryRef);
								tempSet.addAll(inputEmbeddedPerPrimarySet);
							}
							else {
								Set tempSet=new HashSet();
								tempSet.addAll(inputEmbeddedPerPrimarySet);
								this.unChangedPrimaryToEmbeddedMap.put(primaryRef,tempSet);
							}
						}


					}

				}
				else { //primary is new

					// For a new primary each embedded object either reuses a registered
					// counterpart or joins the new set, and every one is queued for linking to
					// this primary.
					if( LOGGER.isDebugEnabled() ) { LOGGER.debug("Primary is new"+primaryRef.toString()); }
					Iterator secIter=inputEmbeddedPerPrimarySet.iterator();
					while(secIter.hasNext()) {
						StandardShadowObject	secondary=(StandardShadowObject)secIter.next();
						secondary.setIncludeChecksumInEquals(true);
						if(this.embeddedShadowObjectSetForChangedPlusUnChanged!=null&&this.embeddedShadowObjectSetForChangedPlusUnChanged!=null&& this.embeddedShadowObjectSetForChangedPlusUnChanged.keySet().contains(secondary)) {
							temp=(StandardShadowObject) this.embeddedShadowObjectSetForChangedPlusUnChanged.get(secondary);
							if(LOGGER.isDebugEnabled()) LOGGER.debug("Is this right object? ="+ temp);
						}
						else {
							this.newEmbeddedSet.add(secondary);
							temp=secondary;
							if(LOGGER.isDebugEnabled()) LOGGER.debug("Adding to the new set with new primary, objectid = "+ secondary.getClassType()+ " Id ="+secondary.getID() + " newset size = "+ this.newEmbeddedSet.size());
						}


						if(this.primaryToEmbeddedToBePersisted.containsKey(primaryRef)) {

							Set tempSet=this.primaryToEmbeddedToBePersisted.get(primaryRef);
							tempSet.add(temp);
						}
						else {
							Set tempSet2=new HashSet();
							tempSet2.add(temp);
							this.primaryToEmbeddedToBePersisted.put(primaryRef, tempSet2);
						}
					}

				}


			}


			// The delta covers every primary's input at once; the listener is told only after it
			// exists, because the notification reads its NEW, CHANGED and ABSENT entries.
			deltaMap=newCheckRegistration(primaryToEmbeddedInput,embeddedTypes); 
			notifyObjectsChanged(deltaMap,primaryToEmbeddedObjects);
			if(LOGGER.isDebugEnabled()) LOGGER.debug("End newRegisterEmbeddedObjects: primary size="+primaryToEmbeddedObjects.keySet().size());

			return deltaMap;
		} 
	}
	
	
/*
* Track Changed Listener	
*/ 
	
private void notifyObjectsChanged(
		HashMap<DeltaType, WTCollection> deltaMap, WTKeyedMap primaryToEmbeddedObjects) throws WTException {
	
	// Profiled around the whole notification step.
	try (ProfilePoint pp= ProfilePoint.profileAction( "ProfAction_"+ppClassName+"_notifyObjectsChanged");) {

		// Without a listener, or with null input, nothing is done; with no delta and no collected
		// primaries there is nothing to report.
		if(this.listenerObjectChanged==null) return;

		if(primaryToEmbeddedObjects==null) return;
		Collection primaries=primaryToEmbeddedObjects.keySet();

		if(deltaMap==null&&this.changedObjectsForListener.isEmpty()) return;

		// Union of the NEW, CHANGED and ABSENT delta objects, against which each primary's input
		// embedded objects are tested.
		Collection newEmbedded=new WTHashSet();
		if(deltaMap!=null) {
			if(deltaMap.get(DeltaType.NEW)!=null) newEmbedded.addAll(deltaMap.get(DeltaType.NEW));
			if(deltaMap.get(DeltaType.CHANGED)!=null) newEmbedded.addAll(deltaMap.get(DeltaType.CHANGED));
			if(deltaMap.get(DeltaType.ABSENT)!= null) newEmbedded.addAll(deltaMap.get(DeltaType.ABSENT));

		}


		Iterator primaryIter=primaries.iterator();
		while(primaryIter.hasNext()) {
			ObjectReference primary=(ObjectReference) primaryIter.next();
			// Primaries still in UNCHANGED are skipped; the others need at least one input
			// embedded object in the delta union.
			if(this.getDeltaListManager().contains(DeltaType.UNCHANGED, primary)){
				continue;
			}
			Collection inputEmbedded=(WTSet)primaryToEmbeddedObjects.get(primary);
			if( inputEmbedded==null) continue;

			// Computes the intersection by subtraction: input {a,b} with a delta union of {b,c}
			// leaves {a} after the first removal, and input minus {a} is {b}, which is not empty,
			// so the primary is recorded.
			Collection inputEmbeddedDup=new WTHashSet(inputEmbedded);

			inputEmbeddedDup.removeAll(newEmbedded);
			Collection stillexists=new WTHashSet(inputEmbedded);
			stillexists.removeAll(inputEmbeddedDup);
			if(!stillexists.isEmpty()) {
				changedObjectsForListener.add(primary);
			}

		}
		// The event source is the shared set itself, so it includes primaries from earlier calls
		// and from movePrimaryFromUnchangedToChanged.
		if(this.listenerObjectChanged!=null&&!changedObjectsForListener.isEmpty())
			this.listenerObjectChanged.notifyObjectsChanged(new EventObject(changedObjectsForListener));

	}
}

/**
 * Moves the primary to CHANGED, which queues its shadow object for a new baseline. Any embedded
 * objects parked while it looked unchanged join its persist entry so they are linked too. It is
 * recorded for the listener only when one is set.
 */
private void movePrimaryFromUnchangedToChanged(ObjectReference primaryRef) throws WTException{

	if(LOGGER.isDebugEnabled()) LOGGER.debug("Starting movePrimaryFromUnchangedToChanged for "+ primaryRef.toString());

	try (ProfilePoint pp= ProfilePoint.profileAction( "ProfAction_"+ppClassName+"_movePrimaryFromUnchangedToChanged");) {
		this.move(DeltaType.UNCHANGED, DeltaType.CHANGED, primaryRef);
		if(this.unChangedPrimaryToEmbeddedMap.containsKey(primaryRef))
		{
			if(this.primaryToEmbeddedToBePersisted.containsKey(primaryRef)) {
				if(this.unChangedPrimaryToEmbeddedMap.get(primaryRef)!=null)
					this.primaryToEmbeddedToBePersisted.get(primaryRef).addAll(this.unChangedPrimaryToEmbeddedMap.get(primaryRef));
			}
			else {
				this.primaryToEmbeddedToBePersisted.put(primaryRef, this.unChangedPrimaryToEmbeddedMap.get(primaryRef));
			}
			this.unChangedPrimaryToEmbeddedMap.remove(primaryRef);
		}
		if(this.listenerObjectChanged!=null)
			this.changedObjectsForListener.add(primaryRef);

	}
	if(LOGGER.isDebugEnabled()) LOGGER.debug("End movePrimaryFromUnchangedToChanged for "+ primaryRef.toString());

}
/**
 * Returns true when a registered embedded object of this primary is missing from the input and has
 * a class type in embeddedTypes. For example, registered {A of type X, B of type Y}, input {A} and
 * types {Y} leave {B} missing, so the result is true; with types {X} it is false.
 */
private boolean processAbsentEmbedded(ObjectReference primaryRef,
		Set inputEmbeddedPerPrimarySet,Set<String> embeddedTypes) {

	try (ProfilePoint pp= ProfilePoint.profileAction( "ProfAction_processAbsentEmbedded");) {

		// A primary with no registered embedded objects has nothing that can be missing.
		Set<ShadowObject> existingEmbeddePerPrimary=this.primaryToEmbeddedExisting.get(primaryRef);

		if(existingEmbeddePerPrimary==null) {
			return false;
		}

		Set<ShadowObject> existingPrimaryToEmbeddeDup=new HashSet<ShadowObject>(existingEmbeddePerPrimary);
		Set<ShadowObject> existingPrimaryToEmbeddedAbsent=new HashSet<ShadowObject>(existingPrimaryToEmbeddeDup);

		boolean prevValue=false;
		boolean reset=false;
		// Any caller value of INCLUDECHECKSUMINEQUALS is saved so it can be put back after the
		// comparison, and if there was none the key is removed.
		if(MethodContext.getContext()!=null&&MethodContext.getContext().containsKey("INCLUDECHECKSUMINEQUALS")) {
			prevValue=(Boolean)MethodContext.getContext().get("INCLUDECHECKSUMINEQUALS") ;
			reset=true;
		}
		// The checksum is left out while comparing, so presence is judged without it. This call
		// needs a MethodContext to exist.
		MethodContext.getContext().put("INCLUDECHECKSUMINEQUALS", false);
		if(inputEmbeddedPerPrimarySet!=null) {
			existingPrimaryToEmbeddedAbsent.removeAll(inputEmbeddedPerPrimarySet);
		}
		if(reset)
			MethodContext.getContext().put("INCLUDECHECKSUMINEQUALS", prevValue);
		else
			MethodContext.getContext().remove("INCLUDECHECKSUMINEQUALS");

		if(existingPrimaryToEmbeddedAbsent.isEmpty()) {
			return false;
		} else {

			Iterator iter=existingPrimaryToEmbeddedAbsent.iterator();
			while(iter.hasNext()) {
				ShadowObject embedded=(ShadowObject) iter.next();

				// The first missing object of a requested type decides the result; missing objects
				// of other types are ignored.
				if ( embeddedTypes.contains (  embedded.getClassType() )){
					return true;
				}
			}
		}
		return false;
	}
}

/**
 * Gathers the registered embedded objects of the requested types and all input embedded objects
 * across every primary. It makes one in-memory delta call over the two unions and returns the map
 * with its ABSENT entry converted from baselines to objects.
 */
private HashMap< DeltaType, WTCollection> newCheckRegistration(
		HashMap<ObjectReference, Set<ShadowObject>> primaryToEmbedded, Set<String> embeddedTypes) throws WTException{

	if(LOGGER.isDebugEnabled()) LOGGER.debug("start newCheckRegistration");

	try (ProfilePoint pp= ProfilePoint.profileAction( "ProfAction_"+ppClassName+"_newCheckRegistration");) {

		long st=System.currentTimeMillis();
		HashMap< DeltaType, WTCollection> deltaMap=null;

		Set<ShadowObject> inputEmbeddedAll=new HashSet();
		Set<ShadowObject> existingEmbeddedAll=new HashSet();
		Set<ShadowObject> inputEmbeddedPerPrimary=new HashSet();

		Set<ShadowObject> existingEmbeddedPerPrimary=new HashSet();
		Iterator<ObjectReference> primaryIter=primaryToEmbedded.keySet().iterator();
		while(primaryIter.hasNext()){
			ObjectReference primaryObjectRef=primaryIter.next();
			existingEmbeddedPerPrimary=new HashSet();

			// The class-based map is built once per primary and reused on later calls.
			if( ! this.primaryToEmbeddedExistingClassBased.containsKey(primaryObjectRef)){
				constructPrimaryToEmbeddedExistingClassBasedMap(primaryObjectRef); 

			}

			Set existing=getExistingEmbeddedObjectOfGivenTypes(primaryObjectRef, embeddedTypes);

			if(existing!=null&&!existing.isEmpty())
			{

				existingEmbeddedAll.addAll(existing);
			}

			inputEmbeddedPerPrimary=primaryToEmbedded.get(primaryObjectRef);
			if(inputEmbeddedPerPrimary!=null&&!inputEmbeddedPerPrimary.isEmpty()){

				inputEmbeddedAll.addAll(inputEmbeddedPerPrimary);
			}
		}
		// The union spans primaries, so an embedded object moved from one primary to another in
		// the same call is not reported as both new and absent.
		HashMap<DeltaType, WTCollection> deltaMap2=DeltaHelper.computeDeltaForInMemorySets(inputEmbeddedAll, existingEmbeddedAll,relatedContextsFromChildToRoot,  shadowTarget, null, true);
		deltaMap=deltaMap2;
		if(deltaMap.get(DeltaType.ABSENT)!=null&& !((WTCollection) deltaMap.get(DeltaType.ABSENT)).isEmpty()) {
			Set temp=ShadowHelper.getObjectsFromShadowBaselines( (WTCollection) deltaMap.get(DeltaType.ABSENT));
			deltaMap.put(DeltaType.ABSENT, (WTCollection) temp);
		}

		printTimeTaken("newCheckRegistration",st, primaryToEmbedded.size());

		if(LOGGER.isDebugEnabled()) LOGGER.debug("end newCheckRegistration");

		return deltaMap;
	}
}

/**
 * Union of the registered embedded objects of each requested type; a primary with no class-based
 * entry yields an empty set.
 */
private Set<ShadowObject> getExistingEmbeddedObjectOfGivenTypes(
		ObjectReference primaryObjectRef,Set<String> embeddedTypes) {

	try (ProfilePoint pp= ProfilePoint.profileAction( "ProfAction_"+ppClassName+"_getExistingEmbeddedObjectOfGivenTypes");) {

		Set existingEmbeddedObjectOfGivenTypes=new HashSet();
		if(this.primaryToEmbeddedExistingClassBased.containsKey(primaryObjectRef)) {
			Map typeToExistingEmbeddedObjects=this.primaryToEmbeddedExistingClassBased.get(primaryObjectRef);
			if (typeToExistingEmbeddedObjects==null) return existingEmbeddedObjectOfGivenTypes;
			Iterator iter=embeddedTypes.iterator();
			while (iter.hasNext()) {
				String embeddedType=(String)iter.next();
				if(typeToExistingEmbeddedObjects.get(embeddedType)!=null) {
					existingEmbeddedObjectOfGivenTypes.addAll((Collection) typeToExistingEmbeddedObjects.get(embeddedType));
				}

			}
		}
		return existingEmbeddedObjectOfGivenTypes;
	}
}

/**
 * Groups the primary's registered embedded objects by type. A primary with none still gets an
 * empty map, so it is not rebuilt.
 */
private void constructPrimaryToEmbeddedExistingClassBasedMap(
		ObjectReference primaryObjectRef) {


	try (ProfilePoint pp= ProfilePoint.profileAction( "ProfAction_"+ppClassName+"_constructPrimaryToEmbeddedExistingClassBasedMap");) {

		if( this.primaryToEmbeddedExistingClassBased.containsKey(primaryObjectRef)) {
			return;
		}
		Map<String ,Set<ShadowObject>> temp=new HashMap<String,Set<ShadowObject>>();
		Set<ShadowObject> existingEmbeddedObjectSetShadowObject=this.primaryToEmbeddedExisting.get(primaryObjectRef);
		if(existingEmbeddedObjectSetShadowObject!=null) {

			temp.putAll(DeltaHelper.convertToTypeToShadowObjectSetMap(existingEmbeddedObjectSetShadowObject));
		}
		this.primaryToEmbeddedExistingClassBased.put(primaryObjectRef, temp);
	}
} 





/**
 * Runs under the manager's lock: create baselines for new embedded objects and changed primaries,
 * find each queued primary's baseline, build one link per primary and embedded pair, store the
 * links, then reset the queued sets.
 */
public synchronized void persistEmbeddedInformation() throws WTException{

	try (ProfilePoint pp= ProfilePoint.profileAction( "ProfAction_"+ppClassName+"_persistEmbeddedInformation");) {

		Map<ObjectReference,ShadowObject> shadowSeconcdaryObRefToShadoeSecondaryMap=null;
		Map<ObjectReference,ShadowObject> shadoePrimaryObRefToShadowPrimaryMap=null;
		try (ProfilePoint pp1= ProfilePoint.profileAction( "ProfAction_"+ppClassName+"_persistEmbeddedInformation_createShadowBaseline");) {

			shadowSeconcdaryObRefToShadoeSecondaryMap= DeltaHelper.createShadowBaseline(this.newEmbeddedSet,this.shadowTarget, this.currentContext, ShadowObjectRole.SECONDARY);
			shadoePrimaryObRefToShadowPrimaryMap=DeltaHelper.createShadowBaseline(this.changedPrimarySet, this.shadowTarget, this.currentContext, ShadowObjectRole.PRIMARY);
		}
		// If primary baselines were already loaded by an earlier commit, the ones just created are
		// added so that the lookup below finds them. On the first commit, and on any commit with
		// links to store, the set is loaded from the current context only, after the creation.
		if(this.newPrimary!=null) this.newPrimary.addAll(shadoePrimaryObRefToShadowPrimaryMap.values());
		try (ProfilePoint pp2= ProfilePoint.profileAction( "ProfAction_"+ppClassName+"_persistEmbeddedInformation_getShadowBaseline");) {
			// After the first commit, the set is loaded again only when there are links to build.
			if(this.newPrimary==null || !this.primaryToEmbeddedToBePersisted.isEmpty()){
				ArrayList<Long> inputContext=new ArrayList<Long>(1);
				// Only the current context's id is passed, so the primary baselines found come
				// from this context alone.
				inputContext.add(this.currentContext.getPersistInfo().getObjectIdentifier().getId());
				this.newPrimary=DeltaHelper.getShadowBaselinesPickingLatestFromRelatedParentContexts(shadowTarget,inputContext,null, ShadowObjectRole.PRIMARY);
			}
		}
		// Keyed by references built from class type and id, so the primary references in the
		// persist map can find their baselines.
		Map<ObjectReference ,ShadowObject> obRefToCheckShadowprimary=new HashMap<ObjectReference,ShadowObject>();

		Iterator iterTemp=this.newPrimary.iterator();
		while(iterTemp.hasNext()){

			ShadowObject sTemp=(ShadowObject) iterTemp.next();
			ObjectReference objectRef=DeltaHelper.buildObjectReference(sTemp.getClassType(), sTemp.getID());
			obRefToCheckShadowprimary.put(objectRef, sTemp);
		}
		String shadowBaselineClassName=ShadowBaseline.class.getName();
		WTHashSet EmbeddedshadowLinks=new WTHashSet();         
		int numberLinks=0;
		try (ProfilePoint pp3= ProfilePoint.profileAction( "ProfAction_"+ppClassName+"_persistEmbeddedInformation_createShadowLinks");) {

			for(Map.Entry<ObjectReference,Set<ShadowObject>> shadowlinkEntry:this.primaryToEmbeddedToBePersisted.entrySet()) {
				ObjectReference primaryRef= shadowlinkEntry.getKey();
				// The baseline is looked up by the queued primary's reference, built the same way
				// as the keys above.
				ShadowObject primaryShadow=obRefToCheckShadowprimary.get(primaryRef);

				Set shadowEmbeddedSet=shadowlinkEntry.getValue();
				Iterator shadowEmbeddedIter=shadowEmbeddedSet.iterator();
				while(shadowEmbeddedIter.hasNext()){
					ShadowObject embeddedObjectTemp=(ShadowObject)shadowEmbeddedIter.next();
					if(embeddedObjectTemp==null){ 
						continue ; 
					}

					// not yet persisted: take the baseline created above
					if(embeddedObjectTemp.getPrimaryKey()==0){
						if(shadowSeconcdaryObRefToShadoeSecondaryMap!=null){
							embeddedObjectTemp=shadowSeconcdaryObRefToShadoeSecondaryMap.get(DeltaHelper.buildObjectReference(embeddedObjectTemp.getClassType(),embeddedObjectTemp.getID()));

						}else throw new WTException("New embedded object must be present in newEmbedded set");
					}
					// An embedded object with no baseline created for it gets no link.
					if(embeddedObjectTemp==null){
						continue ;
					}

					// Role A is the primary baseline and role B the embedded baseline, both given
					// as ShadowBaseline references by primary key.
					ShadowLink slink=new ShadowLink();
					slink.setRoleAObjectRef(DeltaHelper.buildObjectReference(shadowBaselineClassName, primaryShadow.getPrimaryKey()));
					slink.setRoleBObjectRef(DeltaHelper.buildObjectReference(shadowBaselineClassName, embeddedObjectTemp.getPrimaryKey()));
					// An equal link already in the set is kept once; the duplicate is not counted
					// and is logged as a warning.
					if(EmbeddedshadowLinks.add(slink)) 
						numberLinks++;
					else
					{
						LOGGER.warn("Duplicate ShadowBaseline Link detected in collection. Link already exists with same identifuying information - \n"
								+ "ShadowBaseline:"+slink);
					}

				}
			}
			if(LOGGER.isDebugEnabled()) LOGGER.debug("ShadowLinks to be created: primaries= "+ this.primaryToEmbeddedToBePersisted.size()+" Links=" + numberLinks);
		}


		try (ProfilePoint pp4= ProfilePoint.profileAction( "ProfAction_"+ppClassName+"_persistEmbeddedInformation_storeLinks");) {
			// The store call is skipped when there are no links.
			if(!EmbeddedshadowLinks.isEmpty()) 
				PersistenceServerHelper.store(EmbeddedshadowLinks,null,null); 

		}

		// Pending work is cleared so the next commit writes only what later registrations add;
		// newPrimary is kept and reused.
		this.newEmbeddedSet=new HashSet<ShadowObject>();
		this.changedPrimarySet=new HashSet<ShadowObject>();
		this.primaryToEmbeddedToBePersisted=new HashMap<ObjectReference,Set<ShadowObject>>();     
	}
}

/**
 * Returns the cached list if there is one. Otherwise it builds the current context id followed by
 * the parent ids, for example [current, parent, grandparent]. Without a current context it stays
 * null and is worked out again on the next call.
 */
public ArrayList<Long> getRelatedContextsFromChildToRoot() throws WTException {

	if(relatedContextsFromChildToRoot!=null) return relatedContextsFromChildToRoot;
	ArrayList<Long> contextids=null;
	if(currentContext!=null) {
		contextids=new ArrayList<Long>();
		contextids.add(currentContext.getPersistInfo().getObjectIdentifier().getId()); // current context id
		if(this.parentContext!=null) {
			contextids.addAll(DeltaHelper.getParentContextsId(currentContext));
		}
	}
	relatedContextsFromChildToRoot= contextids;
	return relatedContextsFromChildToRoot;
}

/**
 * Overrides the cached list, including the one newCheckRegistration passes to the delta
 * computation.
 */
public void setRelatedContextsFromChildToRoot(
		ArrayList<Long> relatedContextsFromChildToRoot) {
	this.relatedContextsFromChildToRoot = relatedContextsFromChildToRoot;
}

/**
 * Elapsed milliseconds since startTime, logged only at debug level together with the given size.
 */
private void printTimeTaken(String operationName, long startTime, int size) {

	if(LOGGER.isDebugEnabled())
		LOGGER.debug(operationName + " took: "+ (System.currentTimeMillis() - startTime) +" for size: "+ size );
}
}
