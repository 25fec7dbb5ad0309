/*
 * Maintains a tree of requirements for one configuration item. Each requirement carries a stack of
 * CINs and an effectivity, and tree nodes are indexed by requirement name in
 * setOfRequirementNodes, while listOfCin and hashCin hold the known CINs. calculateConfiguration
 * sorts an incoming set of CINs against the stored ones into updated, new and deleted, and applies
 * them in that order; every requirement it creates or changes goes into the set it returns. A new
 * CIN splits each intersecting requirement into a child through calculateConfOnNewCIN. Updates and
 * deletions go through calculateConfOnUpdatedEff, which extends, shrinks or creates requirements
 * and hangs new ones under the node whose stack is the longest in-order prefix of theirs.
 * saveAATSnapshot separately records the OR of all CIN MSN vectors and a copy of an AAT table cut
 * to that length, and consolidate rebuilds both name maps from the list and the tree.
 */
package wt.effectivity.engine;

import com.ptc.windchill.annotations.metadata.GenAsUnPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.Serialization;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

import wt.util.Evolvable;
import wt.util.WTPropertyVetoException;

/**
 * The properties listed here are the fields this class uses without declaring them, such as
 * listOfCin, hashCin and requirementTree. requirementSequence starts at 1, so the first
 * requirement name an instance issues ends in 0001.
 */
@GenAsUnPersistable (
        interfaces = Evolvable.class,
        serializable = Serialization.EVOLVABLE,
        versions = -3952239323300387375L,
        properties =
            {@GeneratedProperty (name="requirementSequence", type=int.class,initialValue="1"),
             @GeneratedProperty (name="ciName", type=String.class),
             @GeneratedProperty (name="listOfCin", type= ArrayList.class,
                     typeParameter="<CIN>"),
             @GeneratedProperty (name="hashCin", type= HashMap.class,
                     typeParameter="<String, CIN>"),
             @GeneratedProperty (name="requirementTree", type=RequirementNode.class),
             @GeneratedProperty (name="setOfRequirementNodes", type= HashMap.class,
                     typeParameter="<String, RequirementNode>"),
             @GeneratedProperty (name="msnVector", type=BitSet.class),
             @GeneratedProperty (name="msnToEffTypeAndRankArray", type=EffTypeRank[][].class),
             @GeneratedProperty (name="logCount", type=int.class)

   })
public class EffectivityConfiguration extends _EffectivityConfiguration {


	static final long serialVersionUID = 1;

    // Pads the requirement counter to at least four digits: 7 prints as "0007", while 12345 prints
    // in full.
    static final DecimalFormat decimalFormat = new DecimalFormat("0000");
    private static final Logger logger = Logger.getLogger(EffectivityConfiguration.class);

    // The root node's user object is the plain string "CI", not a Requirement. This is why
    // createRequirementNode tests instanceof, createEmptyReqNodes compares against
    // requirementTree, and consolidate skips the first node of its walk. This constructor leaves
    // ciName null, so names issued before it is set begin with "null-".
    public EffectivityConfiguration()
    {
        super();
        listOfCin = new ArrayList<CIN>();
        hashCin = new HashMap<String, CIN>();
        setOfRequirementNodes = new HashMap<String, RequirementNode> ();
        requirementTree = new RequirementNode("CI");
    }

    // Returns only the requirements touched during this call, not the whole configuration. Stored
    // CINs are matched to incoming ones by name through hashCin, and CIN.equals decides whether a
    // known CIN has changed. The stored CIN objects, the tree and both maps are updated in place.
    public HashSet calculateConfiguration(Vector vectorOfCin) throws Exception {

        if (logger.isDebugEnabled()) {
            logger.debug("calculateConfiguration");
        }

        if (logger.isInfoEnabled()) {
            logger.info("setOfCin (new) = " + vectorOfCin);
            logCIN(vectorOfCin);

        }

        // deletedCins starts as a copy of every stored CIN; each one matched by name below is
        // taken out, so what is left was stored but is absent from vectorOfCin.
        ArrayList<CIN> newCins = new ArrayList<CIN>();
        ArrayList<CIN> updatedCins = new ArrayList<CIN>();

//      in case of deleted CINs, we'll remove the ones that are still in, so after, what we have in this collection are the CINs that have been removed.
        ArrayList<CIN> deletedCins  = (ArrayList<CIN>)listOfCin.clone();

        if (logger.isInfoEnabled()) {
            logger.info("listOfCin (old) = " + listOfCin);
            logCIN(listOfCin);
        }

//      FIRST ITERATION TO CATEGORIZE NEW, UPDATED AND DELETED CIN
        for (int i =0 ; i < vectorOfCin.size();i++ ) {
            CIN newCin = (CIN) vectorOfCin.elementAt(i);
            CIN oldCin = (CIN) hashCin.get(newCin.getName());

            if (oldCin == null) {
                if (logger.isInfoEnabled()) {
                    logger.info("New Cin = " + newCin);
                }
                // A new CIN with a null or empty effectivity is neither stored nor processed, so
                // it is treated as new again on the next call.
                if (newCin.getEffectivity() != null && !newCin.getEffectivity().isEmpty()) {
                    newCins.add(newCin);
                }
            }
            else  { // assume updated CIN

                // A CIN that equals its stored version causes no requirement work, but its
                // validity array is still copied onto the stored instance, so saveAATSnapshot sees
                // the new validities.
                if (!(newCin.equals(oldCin))) {
                    if (logger.isInfoEnabled()) {
                        logger.info("Updated Cin -  name : " + newCin);
                    }
                    updatedCins.add(newCin);
                }
                else {
                    if (logger.isInfoEnabled()) {
                        logger.info("Updated cin (but same msn effectivity) -  name : " + newCin);
                    }

                    CIN updstedCin = findCIN(newCin.getName());
                    updstedCin.setSetOfEffTypeValidity(newCin.getSetOfEffTypeValidity());
                }
                deletedCins.remove(oldCin);
            }
        }

//      tempConfig contains only iterations of the CINs that have been added, modified, or deleted during this iteration
//      we do not add reqNodes for the immediate CINs that were still active before the iterations and are still active after the iterations
//      (although we may create new requirements and extend pre-existing reqNodes that are impacted by these CINs)
        HashSet tempConfig = new HashSet();
        // New CINs are applied one at a time in their natural order. Each one splits requirements
        // built by earlier ones, and names come from a running counter, so the order shapes both
        // the tree and the names.
        Collections.sort(newCins);

        // Process Old (but updated) CINs
        if (logger.isInfoEnabled()) {
          logger.info("#################"+" Processing updated CINs " +"                ##################");
            logger.info("# setOfDeletedCIN = " + updatedCins.size());
            logCIN(updatedCins);

        }

        // All updated CINs are merged into one recomputation rather than one per CIN.
        calculateConfOnUpdatedCINs(updatedCins, tempConfig);

        if (logger.isInfoEnabled()) {
          logger.info("#################  Processing updated CINs Complete"  + "        ##################");
          logger.info("#################"+" Processing new CINs" +"                     ##################");
            logger.info("# setOfNewCIN = " + newCins.size());
            logCIN(newCins);
        }

        // Process New CINs
        for (int i=0; i < newCins.size(); i++) {
            CIN newCin = (CIN) newCins.get(i);
            calculateConfOnNewCIN(newCin, tempConfig);
        }

        if (logger.isInfoEnabled()) {
          logger.info("#################"+ " Processing new CINs Complete"  +"           ##################");
          logger.info("#################"+" Processing deleted CINs"  +"                ##################");
            logger.info("# setOfDeletedCIN = " + deletedCins.size());
            logCIN(deletedCins);

        }

        // Process Deleted CINs
        for (int i=0; i < deletedCins.size(); i++) {
            // A deletion is handled as an update to an empty effectivity. The stored CIN must
            // still be in listOfCin at this point, because calculateConfOnUpdatedCIN finds it by
            // name and dereferences it.
            CIN oldCin =  (CIN) deletedCins.get(i);
            CIN newCin = new CIN();
            newCin.setName(oldCin.getName());
            newCin.setEffectivity(new Effectivity());
            calculateConfOnUpdatedCIN(newCin, tempConfig);

            // We finally remove the CINs from the list so that the materialization process doesn't consider them anymore
            listOfCin.remove(oldCin);
            // hashCin is kept in step with listOfCin so that later calls do not treat the removed
            // name as known.
            hashCin.remove(oldCin.getName());
	    }
        // We need to remove the empty reqNodes related to the CINs deleted
        // Those reqNode may be kept after the over-loop of the deletion since it is not "visible" by a calculateConfOnUpdatedCIN
        // after we set up their effectivity to empty
        for (int i=0; i< deletedCins.size(); i++) {
            CIN c = (CIN) deletedCins.get(i);
            // Nodes created by this class extend their parent's stack, so descendants of a matched
            // node also hold c and are dropped from the map in the same scan. removeFromParent
            // detaches the node, with its subtree, from requirementTree.
            Collection reqCollection = setOfRequirementNodes.values();
            Iterator iterator = reqCollection.iterator();

            while (iterator.hasNext()) {
                RequirementNode reqNode = (RequirementNode) iterator.next();
                Requirement req = (Requirement) reqNode.getUserObject();

                if (req.getCinStack().contains(c)) {
                     if (logger.isInfoEnabled()) {
                    logger.info("Removing requirement name : " + req);
                }

                 reqNode.removeFromParent();
                 // Removing through the iterator drops the map entry without a
                 // ConcurrentModificationException on the values view.
                 iterator.remove();
                }
            }
        }
        if (logger.isInfoEnabled()) {
          logger.info("#################"+" Processing new deleted Complete"  +"        ##################");
        }

         if (logger.isDebugEnabled()) {
            logger.debug("calculateConfiguration");
        }

         // Counts completed calls only; an exception thrown earlier skips the increment.
         logCount++;
        return tempConfig;
    }

    // Numbers entries from 1. Callers use it only when info logging is enabled, and it iterates
    // whatever collection it is given.
    private void logCIN(Collection c) {
        int count = 0;

        Iterator iterator = c.iterator();
        while (iterator.hasNext()) {
            count++;
            CIN cin = (CIN) iterator.next();
            logger.info("CIN - " + count + " : " + cin);
        }

    }

    // With no requirements yet, the CIN becomes one root requirement with stack [cin]. Otherwise
    // each requirement whose effectivity intersects the CIN's gets a child holding that
    // intersection, and the parent keeps the rest. Whatever part of the CIN's effectivity no
    // requirement took becomes a new root requirement.
    public void calculateConfOnNewCIN(CIN cin, HashSet<Requirement> tempConfig ) throws Exception{
        if (logger.isDebugEnabled()) {
            logger.debug("calculateConfOnNewCIN");
        }

        if (logger.isInfoEnabled()) {
            logger.info("New Cin = " + cin);
        }

       try {

            // The CIN is recorded before any requirement work, so it stays in listOfCin and
            // hashCin even if the work below throws.
            listOfCin.add(cin);
            hashCin.put(cin.getName(), cin);
            Effectivity effNewCIN = cin.getEffectivity();


            if (logger.isInfoEnabled()) {
                logger.info("effNewCIN = " +  effNewCIN);
            }
            // An empty node map means this is the first CIN with effectivity, so it gets a
            // requirement directly under the root.
            if (setOfRequirementNodes.size()==0) {
                // First Requirement ..

                Requirement newReq = new Requirement(getNewRequirementName(), effNewCIN);
                Vector vectorCin = new Vector();
                vectorCin.add(cin);
                newReq.setCinStack(vectorCin);
                newReq.setMasterCin(cin);
                newReq.getEffectivity().setEffContextReference(effNewCIN.getEffContextReference());
                tempConfig.add(newReq);

                if (logger.isInfoEnabled()) {
                    logger.info("adding first reqNode to root : " + newReq);
                }

                createRequirementNode(newReq, requirementTree);

            }
            else  { // Requirement(s) already exists

                 Effectivity effNotYetAssignedToRequirement = cin.getEffectivity();
                // getImpactedRequirements returns a separate set. Children created in this loop
                // therefore change setOfRequirementNodes without disturbing the iteration, and
                // they are never visited themselves.
                HashSet impactedReqNodes = getImpactedRequirements(cin);
                Iterator i = impactedReqNodes.iterator();
                RequirementNode existingReqNode;
                Requirement    newChildReq;

                // 1. look for the empilages

                while (i.hasNext()) {
                    existingReqNode = (RequirementNode) i.next();
                    Requirement existingReq = (Requirement) existingReqNode.getUserObject();

                    Effectivity commonEffBetweenCinAndExistingReqAndNewCin;
                    commonEffBetweenCinAndExistingReqAndNewCin = EffUtil.intersection(existingReq.getEffectivity(), effNewCIN);
                    // Create a new Requirement
                    newChildReq = new Requirement(getNewRequirementName(), commonEffBetweenCinAndExistingReqAndNewCin);

                    // The parent's stack is cloned so that adding cin does not change the parent.
                    // A parent with stack [A] and new CIN B gives the child [A, B].
                    Vector vectorCin = (Vector) existingReq.getCinStack().clone();
                    vectorCin.add(cin);
                    newChildReq.setCinStack(vectorCin);
                    newChildReq.setMasterCin(cin);
                    
                    newChildReq.getEffectivity().setEffContextReference(cin.getEffectivity().getEffContextReference());
                    // Add it to the list of updated reqNode for the materialization
                    tempConfig.add(newChildReq);

                    if (logger.isInfoEnabled()) {
                        logger.info("adding new reqNode to existing requirement node: ");
                        logger.info("New Requirement    : " + newChildReq);
                        logger.info("parent Requirement : " + existingReq);
                    }
                    // Add the new empilage
                    createRequirementNode(newChildReq, existingReqNode);
                    // Update the Effectivity for the old parent
                    existingReq.setEffectivity(EffUtil.restrict(existingReq.getEffectivity(), effNewCIN));
                    // The context reference is overwritten with the new CIN's, like on the child
                    // just created.
                    existingReq.getEffectivity().setEffContextReference(cin.getEffectivity().getEffContextReference());
                    // Add it to the list of updated reqNode for the materialization
                    tempConfig.add(existingReq);

                    // Restrict the anEffectivity so we create new empilage next to the previous empilages
                    effNotYetAssignedToRequirement = EffUtil.restrict(effNotYetAssignedToRequirement, commonEffBetweenCinAndExistingReqAndNewCin);


                }

                // 2. Doesn't hook on existing requirements (or single)
                if (!effNotYetAssignedToRequirement.isEmpty()) {
                    // single - effNotYetAssignedToRequirement become equivalent to effNewCIn
                    Requirement singleRequirement = new Requirement(getNewRequirementName(), effNotYetAssignedToRequirement);
                    // A root requirement's stack holds only the new CIN because no existing
                    // requirement covers this remaining effectivity.
                    Vector v = new Vector();
                    v.add(cin);
                    singleRequirement.setCinStack(v);
                    singleRequirement.setMasterCin(cin);
                    singleRequirement.getEffectivity().setEffContextReference(cin.getEffectivity().getEffContextReference());
                    tempConfig.add(singleRequirement);

                    if (logger.isInfoEnabled()) {
                        logger.info("adding new reqNode to root" + singleRequirement);
                    }

                    createRequirementNode(singleRequirement, requirementTree);
                    if (logger.isInfoEnabled()) {
                        logger.info("-----config-----\n" + this);
                    }
                }

            }
       }
       catch (Exception e) {
           // The cause is rethrown as a plain Exception carrying only its message, so callers see
           // neither the original type nor its stack trace.
           logger.error(e);
           throw new Exception(e.getLocalizedMessage());
       }
        if (logger.isDebugEnabled()) {
            logger.debug("calculateConfOnNewCIN");
        }
    }

    // ciName becomes the prefix of every requirement name this instance issues.
    public EffectivityConfiguration(String ciName)  {
        this();
        this.ciName = ciName;
    }

    // The stored CIN must exist under the given name; findCIN returning null would fail at
    // getEffectivity. The stored CIN is given the new effectivity and validities in place, and
    // only the XOR of old and new is passed on to be recomputed.
    public void calculateConfOnUpdatedCIN(CIN cinWithNewEffectivity, HashSet<Requirement> tempConfig ) {

        if (logger.isDebugEnabled()) {
            logger.debug("calculateConfOnUpdatedCIN");
        }
        if (logger.isInfoEnabled()) {
            logger.info("Updated Cin = " + cinWithNewEffectivity);
        }

        CIN cinWithOldEffectivity = (CIN)findCIN(cinWithNewEffectivity.getName());

        if (logger.isInfoEnabled()) {
            logger.info("Old Cin = " +   cinWithOldEffectivity);
        }

        Effectivity effCinWithOldEffectivity = cinWithOldEffectivity.getEffectivity();



        //XOR works like or exclusif. XOR gives you all the msn values that are not in both of the effectivity objects
        Effectivity xoreff = EffUtil.xor(effCinWithOldEffectivity, cinWithNewEffectivity.getEffectivity());

         try {
             // The context reference is read from the old effectivity before the stored CIN's
             // effectivity is replaced on the next line.
             xoreff.setEffContextReference(effCinWithOldEffectivity.getEffContextReference());
             // The stored CIN is updated before recomputation because calculateConfOnUpdatedEff
             // derives candidate requirements from listOfCin.
             cinWithOldEffectivity.setEffectivity(cinWithNewEffectivity.getEffectivity());
             cinWithOldEffectivity.setSetOfEffTypeValidity(cinWithNewEffectivity.getSetOfEffTypeValidity());
             calculateConfOnUpdatedEff(xoreff, tempConfig);
             
         }
         catch (Exception e) {
        	 // Failures are printed and not rethrown, so the deletion loop in
        	 // calculateConfiguration goes on with the next CIN.
        	 e.printStackTrace();
         }
        if (logger.isDebugEnabled()) {
            logger.debug("calculateConfOnUpdatedCIN");
        }
    }

    // The XOR of each CIN's old and new effectivity is collected into one union, every stored CIN
    // is updated, and then a single recomputation runs over the combined effectivity. Each name in
    // updatedCins must be stored, because findCIN's result is dereferenced.
    public void calculateConfOnUpdatedCINs(ArrayList updatedCins, HashSet<Requirement> tempConfig) throws Exception{
        if (logger.isDebugEnabled()) {
            logger.debug("calculateConfOnUpdatedCINs");
        }

        Effectivity xoreff = new Effectivity();
        for (int i=0; i < updatedCins.size(); i++) {

            CIN newCIN = (CIN) updatedCins.get(i);
            Effectivity effCinWithNewEffectivity = newCIN.getEffectivity();
            CIN oldCIN = (CIN) findCIN(newCIN.getName());
            Effectivity effCinWithOldEffectivity = oldCIN.getEffectivity();


            xoreff = EffUtil.union(xoreff, EffUtil.xor(effCinWithOldEffectivity, effCinWithNewEffectivity));
            // On each pass the context reference is taken from that CIN's old effectivity, or from
            // its new one if the old has none; a CIN with neither leaves the current value alone.
            if (effCinWithOldEffectivity.getEffContextReference()!= null)
                xoreff.setEffContextReference(effCinWithOldEffectivity.getEffContextReference());
            else if (effCinWithNewEffectivity.getEffContextReference()!= null)
                xoreff.setEffContextReference(effCinWithNewEffectivity.getEffContextReference());

            // Stored CINs are updated inside the loop so that listOfCin already holds every new
            // effectivity when the recomputation reads it.
            oldCIN.setEffectivity(effCinWithNewEffectivity);
            oldCIN.setSetOfEffTypeValidity(newCIN.getSetOfEffTypeValidity());
        }
        calculateConfOnUpdatedEff(xoreff, tempConfig);

        if (logger.isDebugEnabled()) {
            logger.debug("calculateConfOnUpdatedCINs");
        }
    }

    // Candidate requirements are derived for anEffectivity from the current listOfCin. A candidate
    // equal to an existing requirement widens it by union, and every other existing requirement is
    // cut by EffUtil.restrict with the candidate's effectivity. Candidates that widened nothing
    // and have a non-empty stack are created afterwards under the best-matching parent. Every
    // change goes into tempConfig.
    public void calculateConfOnUpdatedEff(Effectivity anEffectivity, HashSet<Requirement> tempConfig )  throws Exception {

        if (logger.isDebugEnabled()) {
            logger.debug("calculateConfOnUpdatedEff");
        }

        if (logger.isInfoEnabled()) {
            logger.info("Updated eff = " + anEffectivity);
        }

        try {

        Vector requirementsToCreate = new Vector();

        Collection tempRequirementsCollection =  EffUtil.getSetOfEmpilagesForAnEffectivity(anEffectivity, listOfCin);
        if (logger.isInfoEnabled()) {
            logger.info("tempRequirementsCollection.size = " + tempRequirementsCollection.size());
        }
        Iterator iTemp = tempRequirementsCollection.iterator();
        while (iTemp.hasNext()) {
            Requirement req =  (Requirement) iTemp.next();
            Effectivity effectivityOfReq = req.getEffectivity();
            if (logger.isInfoEnabled()) {
                logger.info("Requirement from temp collection = " + req);
            }

            boolean existsInListOfCins = false;
            // This is a live view of the node map. It is safe to walk here because nodes are
            // created only after the scan, in the loop below.
            Collection requirementsCollection =  setOfRequirementNodes.values();
            if (logger.isInfoEnabled()) {
                logger.info("requirementsCollection.size = " + requirementsCollection.size());
                logger.info("requirementsCollection = " + requirementsCollection);
            }
            
            Iterator i = requirementsCollection.iterator();
            while (i.hasNext()) {

                RequirementNode nextReqNode = (RequirementNode) i.next();
                Requirement nextReq = (Requirement) nextReqNode.getUserObject();
                Effectivity effectivityOfNextReq = nextReq.getEffectivity();
                if (logger.isInfoEnabled()) {
                    logger.info("Next requirement = " + nextReq);
                }

                // Requirement.equals decides the match; the log messages call it a same-cin-stack
                // match.
                if (req.equals(nextReq)) {
                    if (logger.isInfoEnabled()) {
                        logger.info("== same cin stack !!!");
                    }

                    Effectivity extendedEff = EffUtil.union(effectivityOfNextReq, effectivityOfReq);
                    if (logger.isInfoEnabled()) {
                        logger.info("extendedEff = " + extendedEff);
                    }

                    // The requirement is recorded as changed only when the union actually grew it.
                    if (!extendedEff.equals(effectivityOfNextReq)) {
                        nextReq.setEffectivity(extendedEff);
                        nextReq.getEffectivity().setEffContextReference(anEffectivity.getEffContextReference());
                        if (logger.isInfoEnabled()) {
                            logger.info("extending effectivity of requirement " + nextReq);
                        }
                        tempConfig.add(nextReq);
                        // The flag is set only on growth, so a matching requirement whose
                        // effectivity already covered the candidate leaves the flag false.
                        existsInListOfCins = true;
                    }

                }
                else {
                    if (logger.isInfoEnabled()) {
                        logger.info("<> different cin stack");
                    }
                    // Every non-matching requirement loses the candidate's effectivity through
                    // EffUtil.restrict; it is recorded only if that changed it.
                    Effectivity shrinkedEff = EffUtil.restrict(effectivityOfNextReq, effectivityOfReq);
                    if (!shrinkedEff.equals(effectivityOfNextReq)) {
                        nextReq.setEffectivity(shrinkedEff);
                        if (logger.isInfoEnabled()) {
                            logger.info("extending effectivity of requirement " + nextReq);
                        }
                        nextReq.getEffectivity().setEffContextReference(anEffectivity.getEffContextReference());
                        tempConfig.add(nextReq);
                    }
                }

            }

            // A candidate with an empty stack is never created.
            if (!existsInListOfCins && req.getCinStack().size() != 0) {

                requirementsToCreate.add(req);
                req.getEffectivity().setEffContextReference(anEffectivity.getEffContextReference());
                tempConfig.add(req);
            }
        }
        if (logger.isInfoEnabled()) {
            logger.info("requirements to create =" + requirementsToCreate);
        }
        for (int i=0; i < requirementsToCreate.size(); i++) {

            Requirement req_ = (Requirement) requirementsToCreate.elementAt(i);
            Vector remainingCinStack = new Vector();

            // remainingCinStack is filled with the CINs of req_'s stack that the chosen parent
            // lacks, in req_'s order.
            RequirementNode reqNode = findParentNodeForNewRequirement(req_, remainingCinStack);
            // The chosen parent is either the root, which leaves the whole non-empty stack
            // remaining, or a node with a shorter stack that matches req_'s first positions. With
            // distinct CINs this leaves at least one element, and the last one becomes the master.
            req_.setMasterCin((CIN) remainingCinStack.lastElement());

            // For stack [A, B, C] under parent [A], remaining is [B, C]. C becomes the master and
            // is removed, and an empty requirement [A, B] is inserted, under which req_ is placed.
            if (remainingCinStack.size() > 1) {
                remainingCinStack.remove(remainingCinStack.size()-1);
                reqNode = createEmptyReqNodes(reqNode, remainingCinStack);
            }

            // The candidate's name is replaced with a freshly issued one when it is attached.
            req_.setName(getNewRequirementName());
            if (logger.isInfoEnabled()) {
                logger.info("adding new node for " + req_ + " as child of " + reqNode);
            }
            createRequirementNode(req_, reqNode);
        }

        }
        catch (Exception e) {
            logger.error(e);
            throw new Exception(e.getLocalizedMessage());
        }
         if (logger.isDebugEnabled()) {
            logger.debug("calculateConfOnUpdatedEff");
        }
    }

    // Returns the nodes, not the requirements, whose effectivity has a non-empty intersection with
    // the CIN's. It returns an empty set when the map is empty or nothing intersects.
    public HashSet getImpactedRequirements(CIN cin) {

        HashSet resultSet = new HashSet();

        Effectivity effectivity = cin.getEffectivity();

        Iterator i = setOfRequirementNodes.values().iterator();
        while (i.hasNext()) {
            RequirementNode reqNode = (RequirementNode) i.next();
            Effectivity commonEff = EffUtil.intersection(((Requirement) reqNode.getUserObject()).getEffectivity(), effectivity);
            if (!commonEff.isEmpty()) {
                resultSet.add(reqNode);
            }
        }
        if (logger.isInfoEnabled()) {
            logger.info("Configuration:getImpactedRequirements : resultSet = " + resultSet);
        }

        return resultSet;
    }
    /**
     * Find the best parent node to start creation process of new requirements
     **/
    public RequirementNode findParentNodeForNewRequirement(Requirement newRequirement, Vector<CIN> remainingCinStack) throws Exception {

        if (logger.isDebugEnabled()) {
            logger.debug("findParentNodeForCinStack");
        }
        if (logger.isInfoEnabled()) {
            logger.info("finding parent node for = " + newRequirement);
        }

        // Every node is scored by compareCinStack, and the comparator keeps only candidates with a
        // non-zero count. If none qualifies, the root is returned and the whole stack remains.
        // Among equal scores the first one met in HashMap order is kept.
        PotentialReqNode result = null;
        Vector cinStack = newRequirement.getCinStack();

        Collection reqCollection = setOfRequirementNodes.values();
        Iterator iterator = reqCollection.iterator();
        RequirementNode bestReqNode = null;

        CinStackComparator comparator = new CinStackComparator();

        while (iterator.hasNext()) {
            RequirementNode reqNode = (RequirementNode) iterator.next();
            PotentialReqNode potentialParent =
                     compareCinStack( reqNode, cinStack);
            // With result still null, a candidate wins only if its count is non-zero, because the
            // comparator checks count 0 before it checks the null.
            boolean isNewBetter = comparator.compare(potentialParent, result) > 0;
            if (isNewBetter) {
            if (logger.isInfoEnabled()) {
                logger.info(".. new candidate = " + potentialParent);
            }

            result = potentialParent;
        }
        }

        if (result != null)  {
            bestReqNode = result.reqNode;
            // The chosen node's stack is a prefix of the new stack, so the loop below gathers
            // exactly the CINs that must still be stacked below it.
            Vector cinStack_ = ((Requirement) bestReqNode.getUserObject()).getCinStack();

            Iterator i = cinStack.iterator();
            while (i.hasNext()) {
                CIN cin = (CIN) i.next();
                if (!cinStack_.contains(cin)) {
                    remainingCinStack.add(cin);
                }
            }

        }
        else {
            bestReqNode = requirementTree;

                Iterator i = cinStack.iterator();
            while (i.hasNext()) {
                CIN cin = (CIN) i.next();
                remainingCinStack.add(cin);
            }

        }
        if (logger.isInfoEnabled()) {
            logger.info("remainingCinStack = " + remainingCinStack);
        }
        if (logger.isDebugEnabled()) {
            logger.debug("findParentNodeForCinStack");
        }
        return bestReqNode;
    }

    // Post-increment, so the counter advances on each call. With ciName "X" and the counter at 12,
    // this returns "X-0012" and leaves 13.
    public String getNewRequirementName() {
        return ciName + "-" + String.valueOf(decimalFormat.format(requirementSequence++));
    }

    // Builds one empty-effectivity requirement per CIN in cinStack, each nested under the previous
    // one with a stack one CIN longer, and returns the deepest. It consumes the caller's vector
    // from the front and, on [B, C] under [A], creates [A, B] and then [A, B, C]. An empty
    // cinStack returns reqNode unchanged.
    public RequirementNode createEmptyReqNodes(RequirementNode reqNode, Vector cinStack) throws WTPropertyVetoException{

        Vector cinStackSoFar;

        // The root has no Requirement to take a stack from, so the stack starts empty.
        if (reqNode == requirementTree) {
            cinStackSoFar = new Vector();
        }
        else {
            // The parent's stack is cloned so that appending does not change the parent
            // requirement.
            cinStackSoFar = (Vector) ((Requirement) reqNode.getUserObject()).getCinStack().clone();
        }

        if (cinStack.size() > 0) {

            CIN remainingCin = (CIN) cinStack.elementAt(0);
            cinStackSoFar.add(remainingCin);

            if (logger.isInfoEnabled()) {
                logger.info("creating a new empty requirement for cin " + remainingCin);
            }
            Requirement newReq_ = new Requirement(getNewRequirementName(), new Effectivity());
            newReq_.setCinStack(cinStackSoFar);
            newReq_.setMasterCin(remainingCin);
            newReq_.setEffectivity(new Effectivity());
            if (logger.isInfoEnabled()) {
                logger.info("adding new reqNode to previous");
            }
            reqNode = createRequirementNode(newReq_, reqNode);
            // Removing the consumed head lets the recursive call continue with the next CIN until
            // the vector is empty.
            cinStack.remove(0);

        }
        if (cinStack.size() == 0) {
            return reqNode;
        }
        else {
            return createEmptyReqNodes(reqNode, cinStack);
        }
    }


    // msnVector becomes the bitwise OR of every validity MSN vector across all stored CINs.
    // msnToEffTypeAndRankArray becomes a copy of the AAT table with one row per calculated
    // effectivity type. Each row is cut to that vector's length, and the AAT rows must be at least
    // that long.
    public void saveAATSnapshot(AATLight aat ) {

        BitSet msnVectorConslidation = new BitSet();
        for (int i=0; i < listOfCin.size(); i++ ) {
            CIN cin = (CIN) listOfCin.get(i);
            if (logger.isInfoEnabled()) {
                logger.info("Save AAT : " + cin.getName() + "effectivity : " + cin.getEffectivity());
            }
            EffTypeValidity setOfEffTypeValidity[]  = cin.getSetOfEffTypeValidity();
            // A CIN without a validity array adds nothing to the MSN vector.
            if (setOfEffTypeValidity != null) {
                for (int j =0 ; j < setOfEffTypeValidity.length; j++) {
                    EffTypeValidity validity = setOfEffTypeValidity[j];

                    if (logger.isInfoEnabled()) {
                        logger.info("Validity - Type : " + validity.getEffType() +
                                " Id : " + validity.getEffType() + " Id : " + validity.getEffTypeRange());
                        logger.info("MSN Vector : " + validity.getMsnRange());
                    }

                    msnVectorConslidation.or(validity.getMsnVector());
               }
            }

        }

        msnVector = msnVectorConslidation;

        if (logger.isInfoEnabled()) {
            logger.info("Overall MSN Vector : " + msnVector);
        }

        EffTypeRank msnToEffTypeAndRankArray[][] = aat.getMsnToEffTypeAndRankArray();
        // length() is the highest set bit plus one: with bits 3 and 7 set it is 8, so columns 0 to
        // 7 are copied, and with no bits set every row is empty.
        int nbMsn = msnVectorConslidation.length();
        EffTypeRank[][] newMsnDatabase = new EffTypeRank[CalculatedEffectivityType.getNbTypes()][];

        for (int j = 0; j < CalculatedEffectivityType.getNbTypes(); j++) {
			EffTypeRank[] aByEffType = new EffTypeRank[nbMsn];
			for (int k = 0; k < nbMsn;k++) {
				EffTypeRank etr = msnToEffTypeAndRankArray[j][k];
				if (etr != null) {
					// Fresh EffTypeRank objects are built so the snapshot does not share entries
					// with the AAT; null entries stay null.
					aByEffType[k] = new EffTypeRank(etr.getEffTypeId(), etr.getRank());
				}
			}

			newMsnDatabase[j] = aByEffType;
		}

        this.msnToEffTypeAndRankArray = newMsnDatabase;
    }

    // A linear scan over listOfCin that returns the first CIN with that name, or null if none
    // matches. name must not be null, since equals is called on it.
    public CIN findCIN(String name) {
        CIN result = null;
        boolean found = false;

        for (int i =0 ; i < listOfCin.size() && !found; i++) {
            CIN c = (CIN) listOfCin.get(i);
            if (name.equals(c.getName())) {
                result = c;
                found = true;
            }
        }

        return result;
    }


    // Refills hashCin from listOfCin and setOfRequirementNodes from a breadth-first walk of
    // requirementTree. It only adds or replaces entries by name and clears nothing.
    public void consolidate() {
        int i;
        i=0;
        for ( i=0 ; i < listOfCin.size(); i++) {
            CIN cin =  (CIN) listOfCin.get(i);
            hashCin.put(cin.getName(), cin);

         }

        Enumeration en = requirementTree.breadthFirstEnumeration();
        // The first element of the walk is the root, whose user object is not a Requirement, so it
        // is read and left out of the map.
        RequirementNode root = (RequirementNode) en.nextElement();
        while  (en.hasMoreElements()) {
            RequirementNode reqNode = (RequirementNode) en.nextElement();
            Requirement anReq = (Requirement) reqNode.getUserObject();
            setOfRequirementNodes.put(anReq.getName(), reqNode);
        }
    }

    // Registers the new node under its requirement's name and attaches it as the last child of
    // parent. Names issued by getNewRequirementName differ from one another, so entries are not
    // overwritten. A repeated name would replace the map entry while both nodes stayed in the
    // tree.
    public RequirementNode createRequirementNode(Requirement req, RequirementNode parent) {
        RequirementNode newReqNode = new RequirementNode(req);
        // The root holds a string, so a null parent requirement here means the parent is the root
        // and is logged as "root".
        Requirement parentReq = (parent.getUserObject() instanceof Requirement) ? (Requirement) parent.getUserObject() : null;
        
        if (logger.isInfoEnabled()) {
            logger.info(  new StringBuilder().append( "Creating new Requirement name : " ).
                  append( req.getName() ).append( "effectivity : " ).
                  append( req.getEffectivity().getRange() ).append( " to \n" ).
                  append( "Parent Requirement : " ).
                  append( parentReq == null ? "root" : parentReq.getName() + "effectivity : " + parentReq.getEffectivity().getRange() + " to \n").
            toString()
            );
        }

        setOfRequirementNodes.put(req.getName(), newReqNode);

        parent.add(newReqNode);

        return newReqNode;
    }
    /**
     * This object compares cinStack, in 2 stages.
     * First it gives the highest priority to the number of cins that are common
     * Then if the count is the same, the highest value will be the one whose stack are stacking in the same order.
     */
    private class PotentialReqNode {

        /**
         * count is the number of the candidate's CINs that sit at the same positions in the new
         * stack, or 0 if any is missing or out of place. index is the last such position, or -1.
         */
        RequirementNode reqNode;
        int count;   // Number of CIN in common
        int index;
        PotentialReqNode(RequirementNode reqNode, int count, int index) {
            this.reqNode = reqNode;
            this.count = count;
            this.index = index;
        }


        /**
         * A score of 2 and index 1 prints as name[2.1].
         */
        public String toString() {
            return ((Requirement) reqNode.getUserObject()).getName() + "[" + count + "." + index + "]";
        }
    }

    /**
     * Look whether the potential reqNode is superset of the reqNode that is currently being analyzed as part as the algorithm to define
     * the best parent over all other possibilities
     */
    private PotentialReqNode compareCinStack(RequirementNode reqNode, Vector cinStack)  {

        // Candidate [A, B] against the new stack [A, B, C] scores count 2 and index 1. Candidate
        // [B, A] fails at once because B sits at position 1, not 0, and scores count 0. A
        // candidate whose stack is not strictly shorter scores 0 and -1.
        int resultCount   = 0;
        int resultIndex   = -1;
        int i ;
        boolean allStacked = true;

                Requirement potentialParentReq = (Requirement) reqNode.getUserObject();
                if (logger.isInfoEnabled()) {
                    logger.info("check potential parent = " + potentialParentReq);
                }
                Vector vectorCin = potentialParentReq.getCinStack();
                if ((vectorCin.size() < cinStack.size())) {
                    i = 0;
                    contains_lbl:
                    for (i=0 ; i < vectorCin.size() ;i++) {

                        CIN cinPotentialParent = (CIN) vectorCin.elementAt(i);
                        // indexOf uses CIN.equals, so matching follows CIN equality rather than
                        // identity.
                        int pos = cinStack.indexOf(cinPotentialParent);
                        if (logger.isInfoEnabled()) {

                            logger.info(".. look for " + cinPotentialParent + " in " + vectorCin);
                            logger.info(".. pos =" + pos);
                        }
                        // A CIN absent from the new stack ends the scan with count 0.
                        if (pos == -1) {
                            allStacked = false;
                            break contains_lbl;

                        }
                        else {
                            // Once a CIN is out of place, allStacked stays false for the rest of
                            // the loop, so resultIndex stops advancing.
                            if (allStacked && pos == i ) {
                                resultIndex = i;
                            }
                            else {
                                allStacked = false;

                            }
                        }
                    }

                    // A full in-place match sets count to the candidate's stack size, and index
                    // then equals count minus one.
                    if (allStacked) resultCount = vectorCin.size();
            }

   return
     new PotentialReqNode(
       reqNode,
       resultCount,
       resultIndex ) ;
    }

    private class CinStackComparator implements Comparator {

        /**
         * r1 must not be null. A zero count in r1 returns -1 before o2 is even checked, a null o2
         * returns 1, and otherwise count decides, with index breaking ties.
         */
        public int compare(Object o1, Object o2)   {
           PotentialReqNode r1  = (PotentialReqNode) o1;
           PotentialReqNode r2 = (PotentialReqNode) o2;

           if (r1.count == 0) return -1;
           else if (o2 ==null) return 1;
           // Because index equals count minus one whenever count is non-zero, candidates with
           // equal non-zero counts compare as equal here.
           int resultCompareCount = new Integer(r1.count).compareTo(new Integer(r2.count));
           if (resultCompareCount == 0 )
                  return new Integer(r1.index).compareTo(new Integer(r2.index));
           else return  resultCompareCount;

       }

    }
}
