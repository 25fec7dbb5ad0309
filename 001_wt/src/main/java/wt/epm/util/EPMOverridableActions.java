/*
 * Provides a reusable action object that gathers persistables, each with a message and a list of
 * accepted resolutions. It checks them against the resolutions already recorded by the conflict
 * framework, then either raises one ConflictException or registers resolutions that override the
 * conflict. Callers add elements, or pass a collection to validateAction, and then validate or
 * override. The per-element map is the only mutable state, and validateAction(WTCollection) clears
 * it when it finishes. A subclass stores and checks masters instead of versions, and static
 * factory methods build instances preset with a conflict type, a default resolution and a default
 * message taken from a resource bundle.
 */
package wt.epm.util;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import wt.conflict.ConflictElement;
import wt.conflict.ConflictException;
import wt.conflict.ConflictResolution;
import wt.conflict.ConflictServerHelper;
import wt.conflict.ConflictType;
import wt.conflict.ResolutionType;
import wt.enterprise.RevisionControlled;
import wt.epm.familytable.EPMSepFamilyTable;
import wt.fc.Persistable;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTKeyedHashMap;
import wt.method.MethodContext;
import wt.util.WTException;
import wt.util.WTMessage;
import wt.vc.wip.wipResource;

/**
 * Class and factory for shared actions
 */
public class EPMOverridableActions {



      /**
       * Holds one conflict type, a default array of accepted resolutions and a default message.
       * Elements added later can carry their own message and resolutions, and those replace the
       * defaults for that element only.
       */
      public static class EPMOverridableActionImpl implements EPMOverridableAction , Serializable{


            /**
             * Always a one-element array, built in the main constructor. Its element is null when
             * the resolution argument was null, and toString and overrideAction(WTCollection)
             * still receive that null as it is.
             */
            private  ResolutionType[] m_defaultResolutions = null;
            private  WTMessage m_defaultMessage = null;
            private  ConflictType conflict;
            /**
             * Keyed by each added persistable, with a MsgResolutionsPair as the value. It is
             * created lazily on the first add, so every reader checks it for null. Adding the same
             * key again replaces its earlier pair.
             */
            private  WTKeyedHashMap mapElements = null;


            public EPMOverridableActionImpl( ConflictType conflict, ResolutionType resolution,
                                                           WTMessage defaultMessage){
                this.conflict = conflict;
                this.m_defaultMessage = defaultMessage;
                m_defaultResolutions = new ResolutionType[]{resolution};
            }

            public EPMOverridableActionImpl( ConflictType conflict, ResolutionType resolution){
                this(conflict, resolution, null);
            }

             public EPMOverridableActionImpl(  ConflictType conflict){
                  // With only a conflict, both the default resolution and the default message
                  // become null, so the default array is {null}.
                  this(conflict, null);
            }

            public EPMConflictType getConflict() {
                  // The cast means the conflict given to the constructor must be an
                  // EPMConflictType when this getter is called, or a ClassCastException results.
                  return (EPMConflictType) conflict ;
            }

            /**
             * Returns always null
             */

            public EPMResolutionType getResolution() {
                 return null;
            }

            /**
             * Return always null
             */
            public WTMessage getMessage() {
                return null;
            }


            /**
             * Validates action using the given WTCollection of objects, which
             * should be validated for ability of this action using
             * default resolution type and message
             *  @param persistables WTCollection of objects, which
             *  should be allowed to be processed by overridable action
             *
             * @exception WTException thrown if error occurs during action
             *
             * @exception ConflictException if specified Action required
             * conflict resolution prior to this action
             */
            public void validateAction(WTCollection persistables)  throws ConflictException, WTException {
                // Adds every object with the default resolutions and message, replacing any
                // earlier pair stored for the same object.
                addElements(persistables, m_defaultResolutions, m_defaultMessage);
                try{
                    validateAction();
                }finally{
                    // The finally block clears the whole map, so elements added by earlier
                    // addElement calls are dropped too, whether validation passes or throws.
                    removeAllElements();
                }
            }


            /**
             * Validates action using objects previously added to this action.
             * If any of the checked objects is not allowed a ConflictException is thrown
             * @exception WTException thrown if error occurs during action
             * @exception ConflictException if specified Action required
             * conflict resolution prior to this action
             */
            public void validateAction() throws ConflictException, WTException
            {
                  // Only objects added earlier are checked. With none, the method returns quietly
                  // without asking the server.
                  if (mapElements ==null)
                        return;

                  WTCollection persistables = mapElements.wtKeySet();
                  if (persistables.isEmpty())
                       return; // nothing to process

                  // Gets the objects whose recorded resolution is missing, or is not among their
                  // accepted ones.
                  WTCollection unChecked = isActionAllowed(persistables);
                  if (unChecked.isEmpty())
                       return;

                  ConflictElement[] elements =
                        new ConflictElement[unChecked.size()];
                  Iterator iter  = unChecked.persistableIterator();
                  int i = 0;
                  while (iter.hasNext()) {
                        Persistable per = (Persistable)iter.next();
                        // Each unchecked object is a key of the map, so its pair is found. The
                        // element offers all accepted resolutions and proposes the first, so each
                        // pair needs a non-empty array here.
                        MsgResolutionsPair tuple = (MsgResolutionsPair)mapElements.get(per);
                        ResolutionType[] resolutions = tuple.getResolutions();
                        elements[i] = new ConflictElement(
                                                            conflict,
                                                            resolutions,
                                                            resolutions[0],
                                                            tuple.getMessage(),
                                                            per
                                                         );
                        i++;
                  }
                  // A single exception carries every failing object. Example: A and B are added
                  // with {R}, and the server has R recorded for A and nothing for B. The exception
                  // then holds one element, for B, with R proposed and B's message.
                  throw new ConflictException(elements);
            }


            /**
             * Checks if action on the given object is
             * allowed
             */
             public boolean isActionAllowed(Object persistable) throws WTException {
                  // Asks the conflict framework which resolution, if any, is recorded for this
                  // object and this conflict. The action is allowed only when that resolution
                  // equals one of the object's accepted resolutions, so an object never added, or
                  // one with nothing recorded, is not allowed.
                  ResolutionType resolution = ConflictServerHelper.getResolution (persistable, conflict);
                  if (resolution != null && mapElements != null)  {
                     MsgResolutionsPair tuple = (MsgResolutionsPair)mapElements.get(persistable);
                     if (tuple !=  null ) {
                        ResolutionType[] resolutions = tuple.getResolutions();
                        // equals is called on the recorded resolution, so a null entry in the
                        // accepted array simply never matches.
                        for( int i=0; i<resolutions.length; i++){
                            if (resolution.equals(resolutions[i]))
                                   return true;
                        }
                     }
                 }
                 return false;
            }

             /**
             * Checks if action on the given objects are
             * allowed
             * @return returns WTCollection of persistables
             * which failed check
             */
             public WTCollection isActionAllowed(WTCollection persistables) throws WTException  {
                 // Sized to the input; an empty input gives an empty collection of failures.
                 WTCollection unAllowed = new WTArrayList(persistables.size());
                 for (Iterator iterator = persistables.persistableIterator();iterator.hasNext();) {
                     Object persist = iterator.next();
                     if (!isActionAllowed(persist)){
                           unAllowed.add(persist);
                     }
                 }
                 return unAllowed;
             }


             /**
             * Removes specified Persistable from resolution process
             * If Persistable absent do nothing
             *
             * @return true if element removed
             *
             */
             public boolean removeElement(Persistable persistable)
             {
                    // Returns false when nothing was ever added or the object is absent. A present
                    // key always maps to a pair, so a non-null return means something was removed.
                    return (mapElements != null && mapElements.remove(persistable) !=null);
             }

             /**
             * Removes all elements from resolution
             * process
             *
             * @see EPMOverridableAction#removeAllElements
             */
            public  void removeAllElements()
             {
                  if (mapElements !=null)
                      mapElements.clear();
             }



             /**
              * Adds Persistable to be resolved with default message
              * @see EPMOverridableAction#addElement
              */
             public void addElement(Persistable persistable) {
                  // Uses both the default message and the default resolutions.
                  addElement(persistable, m_defaultMessage);
             }


             /**
             * Adds Persistable to be resolved
             * @param persistable element to add
             * @param msg customized message to describe element
             * @see EPMOverridableAction#addElement
             */
             public void addElement(Persistable persistable, WTMessage msg) {
                  // Every element added this way shares the same default resolutions array,
                  // because the pair keeps the reference it is given.
                  addElement(persistable,  m_defaultResolutions,  msg);
             }


            /**
             * Adds Objects for action
             * @param persistable element to add
             * @param resolutions array of ResolutionType, which could be accepted
             * by action
             * @param msg customized message to describe element
             * @see EPMOverridableAction#addElement
             */
            public void addElement(Persistable persistable, ResolutionType[] resolutions,  WTMessage msg){

                  // The map is created on first use. A later put for the same persistable replaces
                  // its message and resolutions.
                  if (mapElements == null)
                        mapElements =  new WTKeyedHashMap();
                  mapElements.put(persistable, new MsgResolutionsPair(msg, resolutions));
            }

            /**
             * Adds Objects for action
             * @param persistables WTCollection of objects to add
             * @param resolutions array of ResolutionType, which could be accepted
             * by action
             * @param msg customized message to describe element
             * @see EPMOverridableAction#addElement
             */
            public void addElements(WTCollection persistables, ResolutionType[] resolutions, WTMessage msg)
                                                                                throws WTException {
                    // Each element goes through the three-argument addElement, so an override of
                    // that method, such as the master variant, applies to every element.
                    for (Iterator iterator = persistables.persistableIterator(); iterator.hasNext(); ) {
                         addElement((Persistable)iterator.next(), resolutions,  msg);
                    }
            }


            /**
             * Checks if Objects added for action
             * who has conflicts to resolve;
             */
             public boolean hasConflicts() {
                 // True once any element is added and not yet removed. It says nothing about
                 // whether the server has resolutions recorded for those elements.
                 return mapElements != null && !mapElements.isEmpty();
             }


            /**
             * Overrides action for every added object using
             * its first accepted resolution.
             * @exception WTException if somthing wrong
             */
             public void overrideAction() throws  WTException  {

                 // Objects whose accepted resolutions are null or empty are skipped below.
                 if (mapElements == null)
                       return ; // nothing to process

                 WTCollection persistables = mapElements.wtKeySet();
                 if (persistables.isEmpty())
                       return ; // nothing to process

                 // One list is reused: it is cleared and refilled with a single object on each
                 // pass. Each object therefore gets its own call with its own first resolution
                 // rather than one batched call.
                 WTArrayList oneObjectCollection = new WTArrayList();
                 for (Iterator iterator = persistables.persistableIterator(); iterator.hasNext(); ) {
                     Persistable persistable = (Persistable)iterator.next();
                     ResolutionType[] resolutions = ((MsgResolutionsPair)mapElements.get(persistable)).getResolutions();
                     if (resolutions != null && resolutions.length > 0) {
                           oneObjectCollection.clear();
                           oneObjectCollection.add(persistable);
                           overrideActionInternal(oneObjectCollection, resolutions[0]);
                     }
                 }
             }

            /**
             * Builds the array handed to the conflict framework. The new resolution for the
             * affected objects comes first, followed by every non-empty vector found under
             * RESOLUTIONS_STORE in the current MethodContext, in HashMap iteration order. Example:
             * a store holding one vector of two resolutions gives three entries, with the new one
             * at index 0.
             */
            private  ConflictResolution[] prepareResolutions(ResolutionType resolutionType, WTCollection affected) 
                                                                              throws WTException  {
                ConflictResolution current = null;
                current = new ConflictResolution(conflict, resolutionType,affected);

                Vector resolutionVector= new Vector();
                resolutionVector.add(current);
                HashMap map = (HashMap) MethodContext.getContext().get("RESOLUTIONS_STORE");
                // When nothing is stored under that key, or the map is empty, only the new
                // resolution is returned. The store is read here but not changed.
                if(map!=null && !map.isEmpty()) {
                    for (Iterator values = map.values().iterator(); values.hasNext(); ) {
                        Vector aVector = (Vector) values.next();
                        if (aVector!=null && !aVector.isEmpty()) {
                            resolutionVector.addAll(aVector);
                        }
                    }
                }
                ConflictResolution[] results = new ConflictResolution[resolutionVector.size()];
                resolutionVector.toArray(results);
                return  results ;
            }


            /**
              * Does override processing via ConflictServerHelper.setInputConflictResolutions()
              */

            protected void overrideActionInternal(WTCollection persistables, ResolutionType resolutionType) throws WTException {
                    // Each call passes the full prepared array, so the resolutions stored in the
                    // method context go along with the new one every time.
                    ConflictServerHelper.setInputConflictResolutions(prepareResolutions(resolutionType,persistables));
            }

            /**
             * Overrides Action for the given set of object by
             * specified resolution
             * @param persistables WTCollection of objects, which
             * should be processed using specified resolution.
             * @param resolution ResolutionType, which responsible for conflict
             * @exception WTException if not possible process
             */
            public void overrideAction(WTCollection persistables, ResolutionType resolution) throws WTException {
                  // Goes straight to overrideActionInternal without using the element map, so the
                  // objects need not have been added first.
                  overrideActionInternal(persistables, resolution);
            }



            /**
             * Overrides Action for the given set of object by
             * default resolution
             * @param persistables WTCollection of objects, that
             * should be processed
             * @exception WTException if processing fails
             */
            public void overrideAction(WTCollection persistables) throws WTException {
                 // Does nothing without a default array, but a null default resolution is still
                 // passed on. The call goes through the two-argument overload, so the master
                 // subclass converts objects here too.
                 if (m_defaultResolutions !=null && m_defaultResolutions.length >0)
                     overrideAction(persistables, m_defaultResolutions[0]);
            }


           /**
            * Gets String presentation of Resolution
            * @return resolution ResolutionType
            */
            public String toString(){
                 // Example: the single-argument constructor leaves a null default, so this returns
                 // the UNKNOWN text.
                 return  (m_defaultResolutions !=null && m_defaultResolutions.length > 0 && m_defaultResolutions[0] != null) ? m_defaultResolutions[0].toString() :
                                                      "Resolution is UNKNOWN";
            }

             // internal tuple
             static class MsgResolutionsPair {

                   /**
                    * Per-element message and accepted resolutions. The array is stored as given,
                    * so later changes to the caller's array show up in this pair.
                    */
                   private WTMessage msg;
                   private ResolutionType[] resolutions;
                   public MsgResolutionsPair(WTMessage msg, ResolutionType[] resolutions){

                        this.msg = msg;
                        this.resolutions = resolutions;
                   }

                   public WTMessage getMessage() { return msg; }

                   public ResolutionType[] getResolutions() {
                          return resolutions;
                   }
              }
      }

      /**
       * Variant that turns objects into their masters before storing, checking or overriding them,
       * so entries, checks and overrides all work on master objects.
       */
      public static class EPMOverridableActionMasterImpl extends EPMOverridableActionImpl {

                 public EPMOverridableActionMasterImpl(ConflictType conflict, ResolutionType resolution, WTMessage defaultMessage) {
                      super(conflict, resolution, defaultMessage);
                 }
                 public EPMOverridableActionMasterImpl(ConflictType conflict, ResolutionType resolution) {
                        this(conflict, resolution, null);
                 }
                 public EPMOverridableActionMasterImpl(ConflictType conflict) {
                       this(conflict, null);
                 }


                 /**
                  * A family table resolves to its family-table master, and a revision-controlled
                  * object to its master. Any other object, including null, is returned unchanged.
                  */
                 private Persistable toMasterIfPossible(Persistable persistable){
                      Persistable ret = persistable;
                      if (persistable instanceof EPMSepFamilyTable) {
                            ret = ((EPMSepFamilyTable)persistable).getFamilyTableMaster();
                      } else if (persistable instanceof RevisionControlled){
                            ret = ((RevisionControlled)persistable).getMaster();
                      }
                      return ret;
                 }

                 public  void addElement(Persistable persistable, ResolutionType[] resolutions,  WTMessage msg){
                        // All adds, including those from addElements and
                        // validateAction(WTCollection), pass through here, so the map's keys are
                        // masters.
                        super.addElement(toMasterIfPossible(persistable), resolutions, msg);
                 }


                 public boolean isActionAllowed(Object persistable) throws WTException {
                    // Converts before the lookup so that a version finds the entry stored under
                    // its master. The recorded server resolution is also queried for the master.
                    if (persistable instanceof Persistable) persistable = toMasterIfPossible((Persistable)persistable);
                    return super.isActionAllowed(persistable);
                 }


                 public void overrideAction(WTCollection persistables, ResolutionType resolutionType) throws WTException {
                         // Builds a separate list of masters and leaves the caller's collection as
                         // it is. The no-argument overrideAction skips this method, but its keys
                         // are already masters.
                         WTCollection master = new WTArrayList(persistables.size());
                         for (Iterator iterator = persistables.persistableIterator(); iterator.hasNext();) {
                              master.add(toMasterIfPossible((Persistable)iterator.next()));
                         }
                        overrideActionInternal(master, resolutionType);
                 }
      }





     /**
      * Each factory returns a new instance, so the element map is never shared between callers.
      * Each message is built from the bundle class name and a key, with no inserted arguments.
      */
     public static EPMOverridableAction getCheckoutOfEarlierIteration() {
              return new EPMOverridableActionImpl(EPMConflictType.NONLATEST_ITERATION_CHECKOUT ,
                                                                                EPMResolutionType.ALLOW_NONLATEST_ITERATION_CHECKOUT,
                                                                                new WTMessage(wipResource.class.getName(),
                                                                                "10",
                                                                                null));
     }

     public static EPMOverridableAction getMoreThenOneCompatibleFT() {
              return new EPMOverridableActionImpl(EPMConflictType.MORE_THAN_ONE_COMPATIBLE_FT ,
                                                                                EPMResolutionType.ADD_LATEST_COMPATIBLE_TO_WS,
                                                                                new WTMessage(EPMNonoverridableConflictsRB.class.getName(),
                                                                                                "1010",
                                                                                                null));
     }

     public static EPMOverridableAction getDifferentIterationExistsInWs() {
          // The only factory using the master variant, so objects in this conflict are matched by
          // their masters.
          return new EPMOverridableActionMasterImpl (EPMConflictType.WORKASPACE_ADD_EXISTING_OBJECT    ,
                                                                    EPMResolutionType.WORKSPACE_SUBSTITUTE_EXISTING_OBJECT,
                                                                    new WTMessage(EPMNonoverridableConflictsRB.class.getName(),
                                                                                  "1020",
                                                                                 null));
     }

     public static EPMOverridableAction getFtInWsNotCompatible() {
                return new EPMOverridableActionImpl (EPMConflictType.NONCOMPATIBLE_FT_IN_WORKASPACE    ,
                                                                          EPMResolutionType.MERGE_INTO_NONCOMPATIBLE_FT,
                                                                          new WTMessage(EPMNonoverridableConflictsRB.class.getName(),
                                                                                         "1030",
                                                                                          null));
     }
     public static EPMOverridableAction getCheckinDrwWithoutModel() {
              return new EPMOverridableActionImpl (EPMConflictType.CHECKIN_DRAWING_WITHOUT_MODEL    ,
                                                                         EPMResolutionType.FIND_MODEL_FOR_DRAWING, 
                                                                         new WTMessage(EPMNonoverridableConflictsRB.class.getName(),
                                                                                        "1040",
                                                                                        null));
     }


     public static EPMOverridableAction getUncheckoutFTIncompatibility() {
              return new EPMOverridableActionImpl (EPMConflictType.UNCHECKOUT_FT_INCOMPATIBILITY ,
                                                                         EPMResolutionType.DO_NOT_ADD_TO_WS, 
                                                                         new WTMessage(EPMNonoverridableConflictsRB.class.getName(),
                                                                                        "1050",
                                                                                        null));
     }


     public static EPMOverridableAction getRestoreFrameWithWTPart() {
              return new EPMOverridableActionImpl (EPMConflictType.RESTORE_FRAME_WITH_WTPART ,
                                                                         EPMResolutionType.DISCARD_WTPART_CHANGES, 
                                                                         new WTMessage(EPMNonoverridableConflictsRB.class.getName(),
                                                                                        "1060",
                                                                                        null));
     }

}
