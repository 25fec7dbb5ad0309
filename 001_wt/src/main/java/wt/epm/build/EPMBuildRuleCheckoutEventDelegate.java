/*
 * Keeps build rules in step with WIP check-outs, and blocks some check-outs before they happen.
 * After a WorkInProgressServiceEvent POST_CHECKOUT, or any POST_CONVERT_CHECKOUT event,
 * processEvent maps each checked-out build source or target to its working copy. It then sorts
 * every rule by which of its sides is being checked out: it copies the rule onto working copies,
 * re-points its source in place, or queues it for removal. It then persists the results, gives
 * each copy its original's build attributes through copyAttributesOnBuildRules, and dispatches
 * NOTIFY_CHANGE_BUILDRULE for all touched roles. On PRE_CHECKOUT it rejects derived EPM documents
 * that are not the latest iteration. Externalization writes only a version number; the current
 * version and one older format are accepted on read.
 */
package wt.epm.build;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import wt.build.BuildRule;
import wt.build.BuildServiceUtility;
import wt.build.BuildSource;
import wt.build.BuildSourceEventDelegate;
import wt.build.BuildTarget;
import wt.build.BuildTargetEventDelegate;
import wt.epm.EPMDocument;
import wt.epm.structure.EPMSrvStructureHelper;
import wt.epm.structure.NavigateCollectors;
import wt.epm.util.log.EPMLogger;
import wt.fc.BinaryLink;
import wt.fc.EvolvableHelper;
import wt.fc.PersistenceServerHelper;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.fc.collections.WTKeyedHashMap;
import wt.fc.collections.WTKeyedMap;
import wt.fc.collections.WTSet;
import wt.fc.collections.WTValuedHashMap;
import wt.fc.collections.WTValuedMap;
import wt.identity.IdentityFactory;
import wt.ownership.OwnershipHelper;
import wt.pds.PDSObjectInput;
import wt.session.SessionHelper;
import wt.vc.wip.WorkInProgressHelper;
import wt.vc.wip.Workable;

/**
 * Keeps build rules consistent with a WIP check out operation.
 * When the build source or the build target of a build rule is checked out, the rule is
 * copied to the working copies, re-pointed to the working copy of the source or removed.
 * Before a check out, non-latest iterations of derived EPM documents are rejected.
 */
public class EPMBuildRuleCheckoutEventDelegate implements BuildTargetEventDelegate, BuildSourceEventDelegate, Externalizable
{
	/**
	 * Class name reported in the InvalidClassException raised for an unknown stream version.
	 */
	private static final String CLASSNAME = EPMBuildRuleCheckoutEventDelegate.class.getName();

	static final long serialVersionUID = 1;
	/**
	 * Written by writeExternal; a stream carrying it is read as the current format.
	 */
	public static final long EXTERNALIZATION_VERSION_UID = 957977401221134810L;
	/**
	 * Older stream format still accepted by readOldVersion; reading it from a PDS stream also
	 * requests a rewrite of the stored object.
	 */
	protected static final long OLD_FORMAT_VERSION_UID = -8684081620789053086L;
	/**
	 * resource that contains EPM message keys
	 */
	private static final String EPMRESOURCE = "wt.epm.util.EPMResource";
	// instance to service the logging requirements.
	private static final EPMLogger logger = EPMLogger
			.getLogger(EPMBuildRuleCheckoutEventDelegate.class);

	@Override
	public void writeExternal(ObjectOutput output) throws IOException
	{
		// The delegate has no instance state, so the version number is all that is written and all
		// that readExternal reads.
		output.writeLong(EXTERNALIZATION_VERSION_UID);
	}

	@Override
	public void readExternal(ObjectInput input) throws IOException,
			ClassNotFoundException
	{
		final long version = input.readLong();
		// readVersion chooses the reader from the version just read.
		readVersion(this, input, version, false, false);
	}

	protected boolean readVersion(EPMBuildRuleCheckoutEventDelegate obj,
			ObjectInput input, long version, boolean isFirstVersion,
			boolean isLatestVersion) throws IOException, ClassNotFoundException
	{
		int number = 1;
		// The current format stores nothing after the version, so nothing more is read.
		if (version == EXTERNALIZATION_VERSION_UID)
		{
			return readVersion957977401221134810L(input, version,
					isLatestVersion);
		}
		else
		{
			// Any other version goes to readOldVersion, which throws unless it is
			// OLD_FORMAT_VERSION_UID.
			final boolean result = readOldVersion(input, version, isFirstVersion,
					isLatestVersion);

			// An object read in the old format from the persistence layer's stream is flagged
			// through EvolvableHelper so it gets stored again in the current format.
			if (input instanceof PDSObjectInput)
			{
				EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
			}

			return result;
		}
	}

	private boolean readOldVersion(ObjectInput input, long oldVersion,
			boolean isFirstVersion, boolean isLatestVersion) throws IOException,
			ClassNotFoundException
	{
		boolean result = false;
		// The old format also carried no fields, so accepting it needs no further reads.
		if (oldVersion == OLD_FORMAT_VERSION_UID)
		{
			result = true;
		}
		else
		{
			// For example, a stream version of 5 fails here, and the message names both 5 and the
			// local version.
			throw new InvalidClassException(
					CLASSNAME,
					"Local class not compatible: stream classdesc externalizationVersionUID="
							+ oldVersion
							+ " local class externalizationVersionUID="
							+ EXTERNALIZATION_VERSION_UID);
		}

		return result;
	}

	/**
	 * After a check out, copies, re-points or removes the build rules whose source
	 * or target is being checked out. Before a check out, rejects the check out of
	 * non-latest iterations of derived EPM documents.
	 *
	 * @param rules
	 *          the rules being notified by the parent WIP service
	 * @param event
	 *          the event in question
	 */
	@Override
	public void processEvent(BuildRule[] rules, wt.events.KeyedEvent event)
			throws wt.util.WTException
	{
		// Timing starts for every event type and is closed at the end of the method whichever
		// branch runs.
		long starttiming = logger
				.starttiming("Start processing POST_CHECKOUT event...");
		// POST_CHECKOUT is handled only for a WorkInProgressServiceEvent, while
		// POST_CONVERT_CHECKOUT is matched on its type alone.
		if ((event instanceof wt.vc.wip.WorkInProgressServiceEvent && event
				.getEventType().equals("POST_CHECKOUT"))
				|| event.getEventType().equals("POST_CONVERT_CHECKOUT")
				)
		{
			final wt
					.vc.wip.WorkInProgressServiceEvent wipEvent = (wt.vc.wip
							.WorkInProgressServiceEvent) event;

			// The event target maps each object being checked out to its working copy.
			wt.fc.collections.WTValuedMap eventTarget = (WTValuedMap) wipEvent
					.getEventTarget();
			// key is a BuildSource or BuildTarget being checked out, value is its working copy
			wt.fc.collections.WTValuedHashMap originalVersion2WorkingCopy =
			new wt.fc.collections.WTValuedHashMap(eventTarget.wtKeySet().size(),
					2);
			Iterator iterator = eventTarget.wtKeySet()
					.persistableIterator();
			// Only build sources and targets are kept; containsKey on this map later decides which
			// sides of each rule are being checked out.
			while (iterator.hasNext())
			{
				wt.vc.Iterated iterated = (wt.vc.Iterated) iterator.next();
				if (iterated instanceof BuildSource || iterated instanceof wt.build.BuildTarget) {
					originalVersion2WorkingCopy.put(iterated, eventTarget
						.getPersistable(iterated));
                }
			}

            if (logger.isDebugEnabled()) {
                logger.debug("originalVersion2WorkingCopy = " + originalVersion2WorkingCopy);
            }
			// One copy link per original rule, created later by copyLink; a second put for the
			// same rule would replace the first.
			WTValuedHashMap newLinksMap = new WTValuedHashMap();
			WTKeyedHashMap newRAObjectKeysMap = new WTKeyedHashMap(); // key is a build rule, value is the collection of its copies to private working copies
			// Rules whose source role is re-pointed in place and then updated rather than copied.
			WTSet partialBuildRules = new WTHashSet();
			WTSet rulesToBeDeleted = new WTHashSet();
			// Collects the side that is not being checked out, for rules checked out on one side
			// only.
			WTCollection persistables = new WTArrayList();
			WTCollection iterationsCheckedOut = new WTArrayList();
			// Stays empty when persistables is empty, and the loop below treats empty as "no
			// private working copies".
			Map privateWrokingCopiesOf = new HashMap();
			// collect the other side of the rules where only one side is being checked out
			for (int i = 0; i < rules.length; i++)
			{
				BuildRule r = rules[i];
				final Workable s = (Workable) r.getRoleAObject();
				final Workable t = (Workable) r.getRoleBObject();
                boolean sourceIsCheckedOut = originalVersion2WorkingCopy.containsKey(s);
                boolean targetIsCheckedOut = originalVersion2WorkingCopy.containsKey(t);
                // True when exactly one side is being checked out. For example, source checked out
                // and target not adds the target.
                if ((!sourceIsCheckedOut || !targetIsCheckedOut) && (sourceIsCheckedOut || targetIsCheckedOut))
                {
                    persistables.add(sourceIsCheckedOut ? t : s);
                }
            }

			// The two lookups run only when some rule is checked out on one side only. Otherwise
			// the empty defaults send every one-sided rule down the plain copy branch.
			if (!persistables.isEmpty())
			{
				iterationsCheckedOut = BuildServiceUtility.isAnyIterationCheckedOut(persistables,
						SessionHelper.manager.getPrincipal());
				privateWrokingCopiesOf = BuildServiceUtility.privateWorkingCopiesOf(persistables);
			}
			for (int i = 0; i < rules.length; i++)
			{
				BuildRule rule = rules[i];
				final Workable buildSource = (Workable) rule.getRoleAObject();
				final Workable buildTarget = (Workable) rule.getRoleBObject();
				final boolean sourceGettingCheckout = originalVersion2WorkingCopy
						.containsKey(buildSource);
				final boolean targetGettingCheckout = originalVersion2WorkingCopy
						.containsKey(buildTarget);
				if (logger.isDebugEnabled())
				{
					logger.debug("Processing rule " + rule + " buildSource " +
							buildSource + " buildTarget " + buildTarget);
					logger.debug("sourceGettingCheckout " + sourceGettingCheckout +
							" targetGettingCheckout = " + targetGettingCheckout);
				}
				if (sourceGettingCheckout && targetGettingCheckout)
				{
					// both sides are checked out: link the two working copies
					Workable wcBuildSource = (Workable) originalVersion2WorkingCopy.getPersistable(buildSource);
					Workable wcBuildTarget = (Workable) originalVersion2WorkingCopy.getPersistable(buildTarget);
					// Both role objects are given, so the copy joins the two new working copies.
					newLinksMap.put(rule, PersistenceServerHelper.newCopyLink(rule, wcBuildSource, "buildSource", wcBuildTarget));
					if (logger.isDebugEnabled())
					{
						logger.debug("Copying link between " + wcBuildSource + " and " + wcBuildTarget);
					}
				}
				else if (sourceGettingCheckout || targetGettingCheckout)
				{
					// The side of the rule that is not being checked out.
					final Workable original = sourceGettingCheckout ?
							buildTarget :
							buildSource;
					boolean targetAadditionalWCexistForCopy = false;
					WTCollection currentPrivateWorkingCopies = null;
					// Non-empty private working copies of the other side count like a check-out of
					// it when choosing the branch.
					if (!privateWrokingCopiesOf.isEmpty())
					{
						currentPrivateWorkingCopies = (WTCollection) privateWrokingCopiesOf.get(original);
						targetAadditionalWCexistForCopy = currentPrivateWorkingCopies != null && !currentPrivateWorkingCopies.isEmpty();
					}
					// The other side is neither checked out by the current principal nor has
					// private working copies: copy the rule onto the new working copy, passing
					// null for the other role.
					if (!iterationsCheckedOut.contains(original) && !targetAadditionalWCexistForCopy)
					{ // the other side has no working copy: copy the rule to the working copy being created

						// No copy is made when the other side is itself a working copy.
						if (!WorkInProgressHelper.isWorkingCopy(original))
						{
							final String roleName = sourceGettingCheckout ?
									"buildSource" :
									"buildTarget";

							BinaryLink link = PersistenceServerHelper.newCopyLink(rule,
									(Workable) (sourceGettingCheckout ?
											originalVersion2WorkingCopy.getPersistable(buildSource) :
											originalVersion2WorkingCopy.getPersistable(buildTarget)),
									roleName, null);
							newLinksMap.put(rule, link);
							if (logger.isDebugEnabled())
							{
								logger.debug("Copying link between " +
										link.getRoleAObject() + " and " +
										link.getRoleBObject());
							}
						}
					}
					else
					{ // the other side is checked out or has private working copies
						if (sourceGettingCheckout)
						{
							Workable wcBuildSource = (Workable) originalVersion2WorkingCopy.getPersistable(buildSource);
							// A private working copy of the source gets a copy of the rule joined
							// to a working copy of the target, as workingCopyOf finds it among the
							// given rules.
							if (WorkInProgressHelper.isPrivateWorkingCopy(wcBuildSource))
							{
								if (!WorkInProgressHelper.isWorkingCopy(original))
								{
									newLinksMap.put(rule, PersistenceServerHelper.newCopyLink(rule, wcBuildSource, "buildSource",
											BuildServiceUtility.workingCopyOf(original, rules, false)));
								}
							}
							else if (WorkInProgressHelper.isWorkingCopy(original))
							{
								rule.setRoleObject(wcBuildSource, "buildSource");
								partialBuildRules.add(rule);
								if (logger.isDebugEnabled())
								{
									logger.debug("Resetting source of rule " + rule + " to " + wcBuildSource);
								}
							}
						}
						if (targetGettingCheckout)
						{
							// When the target is checked out, the source counts as a private
							// working copy only if it is one and the current principal owns it.
							final boolean isPrivateWorkingCopy = WorkInProgressHelper.isPrivateWorkingCopy(original) &&
									OwnershipHelper.isOwnedBy(original,
											SessionHelper.manager.getPrincipal());
							// A source that is neither a working copy nor the user's private copy
							// leads to copies; otherwise the rule is deleted in the else branch.
							if (!WorkInProgressHelper.isWorkingCopy(original) && !isPrivateWorkingCopy)
							{
								Workable sourceWorkingCopy = BuildServiceUtility.workingCopyOf(original, rules, true);
								// When a working copy of the source exists among the rules, the
								// target's working copy is linked to it.
								if (sourceWorkingCopy != null)
								{
									Workable wcBuildTarget = (Workable) originalVersion2WorkingCopy.getPersistable(buildTarget);
									newLinksMap.put(rule, PersistenceServerHelper.newCopyLink(rule, wcBuildTarget, "buildTarget",
											sourceWorkingCopy));
									if (logger.isDebugEnabled())
									{
										logger.debug("Copying link between " + sourceWorkingCopy + " and " + wcBuildTarget);
									}
								}
								// Null when no private working copies were found, or none for this
								// source.
								if (currentPrivateWorkingCopies != null)
								{
									// copy the rule for each private working copy of the source owned by the current user
									Iterator wtPartsIter = currentPrivateWorkingCopies.
											persistableIterator();
									while (wtPartsIter.hasNext())
									{
										Workable privateCopy =
												(Workable) wtPartsIter.next();
										// Only the current principal's private copies get a copy.
										// They collect in newRAObjectKeysMap because one rule can
										// gain several copies, which newLinksMap cannot hold.
										if (OwnershipHelper.isOwnedBy(privateCopy,
												SessionHelper.manager.getPrincipal()))
										{
											Workable wcBuildTarget = (Workable) originalVersion2WorkingCopy.getPersistable(buildTarget);
											BinaryLink newLink = PersistenceServerHelper.newCopyLink(rule, wcBuildTarget,
													"buildTarget", privateCopy);
											WTCollection c = (WTCollection) newRAObjectKeysMap.get(rule);
											if (c == null) c = new WTArrayList();
											c.add(newLink);
											newRAObjectKeysMap.put(rule, c);
											if (logger.isDebugEnabled())
											{
												logger.debug(
														"copying build rule between source " + privateCopy +
														" and target " + wcBuildTarget);
											}
										}
									}
									// With no working copy of the source, the target's working
									// copy is linked to the original source itself.
									if (sourceWorkingCopy == null)
									{
										Workable wcBuildTarget = (Workable) originalVersion2WorkingCopy.getPersistable(buildTarget);
										newLinksMap.put(rule, PersistenceServerHelper.newCopyLink(rule, wcBuildTarget, "buildTarget",
												original));
										if (logger.isDebugEnabled())
										{
											logger.debug("Copying link between " + wcBuildTarget + " and " + original);
										}
									}
								}
							}
							else
							{
								// Removed in one batch after all rules are sorted.
								rulesToBeDeleted.add(rule);
								if (logger.isDebugEnabled())
								{
									logger.debug("deleting build rule " + rule);
								}
							}
						}
					}
				}

			}
			// Gathers every link created, updated or deleted, so that their roles can be notified
			// together.
			WTCollection downloadCopies = new WTHashSet();
			if (newRAObjectKeysMap.size() > 0)
			{
				java.util.Iterator itrOfpersistable = newRAObjectKeysMap.
						wtKeySet().
						persistableIterator();
				while (itrOfpersistable.hasNext())
				{
					BuildRule rule = (BuildRule) itrOfpersistable.next();
					WTCollection c = (WTCollection) newRAObjectKeysMap.get(rule);
					downloadCopies.addAll(c);

					java.util.Iterator itr = c.persistableIterator();
					while (itr.hasNext())
					{
						// Each copy goes through copyLink with a one-entry map from the original
						// rule to that copy, since the shared map allows one value per rule.
						BuildRule bld = (BuildRule) itr.next();

						wt.fc.collections.WTValuedHashMap newLinkHavingClones =
								new wt.fc.collections.WTValuedHashMap();
						newLinkHavingClones.put(rule, (bld));
						// The map returned by copyLink pairs originals with copies, which
						// copyAttributesOnBuildRules reads as keys and values.
						copyAttributesOnBuildRules(PersistenceServerHelper.manager.copyLink(
								newLinkHavingClones));
					}
				}
			}
			if (newLinksMap.size() > 0)
			{
				copyAttributesOnBuildRules(PersistenceServerHelper.manager.copyLink(newLinksMap));
			}
			logger.trace("Starting updating and removing links....");

			// Persists the source roles changed by setRoleObject above.
			if (partialBuildRules.size() > 0)
			{
				PersistenceServerHelper.manager.update(partialBuildRules);
			}
			if (rulesToBeDeleted.size() > 0)
			{
				PersistenceServerHelper.manager.remove(rulesToBeDeleted);
			}

			// Deleted and re-pointed rules are included so their roles are notified too.
			downloadCopies.addAll(partialBuildRules);
			downloadCopies.addAll(rulesToBeDeleted);
			downloadCopies.addAll(newLinksMap.wtValues());

			WTKeyedMap buildSourcesAndTargets = new WTKeyedHashMap();
			// The event is dispatched only if the links yield at least one cached role.
			EPMBuildServiceUtility.cacheRolesFromBinaryLinks(downloadCopies,
					buildSourcesAndTargets);
			if (!buildSourcesAndTargets.isEmpty())
			{
				EPMBuildServiceUtility.dispatchBuildServiceEvent(
						"NOTIFY_CHANGE_BUILDRULE",
						buildSourcesAndTargets.wtKeySet(), null,
						buildSourcesAndTargets);
			}
			logger.trace("Finished updating and removing links.");

		}
		// Separate check on the event type, so at most one of the two branches runs for an event.
		if ((event instanceof wt.vc.wip.WorkInProgressServiceEvent && event
				.getEventType().equals("PRE_CHECKOUT")))
		{
			// don't allow check out of a non-latest iteration of a derived document
			validateNonLatestCheckout(rules, event);
		}
		logger.elapsedTime("Finished processing POST_CHECKOUT event.", starttiming);
	}

	// copies the build attributes of the original rules (keys) onto their copies (values)
	private void copyAttributesOnBuildRules(
			wt.fc.collections.WTValuedHashMap hasBeenInstantiationBuildLinks)
			throws wt.util.WTException
	{
		// Collects the original rules that need their attributes copied, using the same key mask
		// as the input keys.
		WTHashSet cacheListOfNonNullIDs = new WTHashSet(10, hasBeenInstantiationBuildLinks.
				wtKeySet().
				getKeyMask());
		java.util.Iterator itr = hasBeenInstantiationBuildLinks.wtKeySet().
				persistableIterator();
		while (itr.hasNext())
		{
			BuildRule newLink = (BuildRule) itr.next();
			
			// Only EPMBuildRule keys are examined. A rule none of whose four checked attribute
			// slots equals 3 is skipped, and no attribute query is made for it.
			if (newLink instanceof EPMBuildRule)
			{
				EPMBuildRule derivedBuildRule = (EPMBuildRule) newLink;
				if (derivedBuildRule.getAttributes(2) == 3 ||
						derivedBuildRule.getAttributes(4) == 3 ||
						derivedBuildRule.getAttributes(1) == 3 ||
						derivedBuildRule.getAttributes(3) == 3)
				{
					cacheListOfNonNullIDs.add(derivedBuildRule);
				}
			}
		}
		// this section of code copies the build attributes.
		if (cacheListOfNonNullIDs.size() > 0)
		{

			// Expands from the qualifying rules across RuleBuildAttributes links, returning the
			// links themselves.
			NavigateCollectors.Links collectHisRuleBTarget =
					new NavigateCollectors.Links(new WTHashSet());
			WTSet buildAttributesLinks = (WTSet) EPMSrvStructureHelper.service.
					expand(new WTHashSet(cacheListOfNonNullIDs),
							RuleBuildAttributes.class,
							"roleBObject", null, collectHisRuleBTarget);

			WTHashSet newAttributes = new WTHashSet();
			itr = buildAttributesLinks.persistableIterator();
			while (itr.hasNext())
			{
				wt.epm.build.RuleBuildAttributes ruleBuildAttributesLink = (wt.epm.build.
						RuleBuildAttributes) itr.
						next();
				EPMBuildAttribute historyLink = (EPMBuildAttribute)
						ruleBuildAttributesLink.
						getBuildAttributes();

				// The attribute's rule is the original key, and getPersistable returns its copy,
				// which receives a new attribute with the same definition and publishedOn.
				EPMBuildRule newLink = (EPMBuildRule) hasBeenInstantiationBuildLinks.getPersistable(historyLink.getRule());

				try
				{
					newAttributes.add(EPMBuildAttribute.newEPMBuildAttribute(newLink,
							historyLink.getDefinition(), historyLink.getPublishedOn()));
				}
				catch (wt.util.WTPropertyVetoException ex)
				{
					// A property veto is rethrown as WTException, which aborts the copying.
					throw new wt.util.WTException(ex);
				}
			}
			if (newAttributes.size() > 0)
			{
				// All new attributes are inserted in one call, and only when there are any.
				PersistenceServerHelper.manager.insert(newAttributes);
			}
		}
	}

	private boolean readVersion957977401221134810L(ObjectInput input,
			long version, boolean isLatestVersion) throws IOException,
			ClassNotFoundException
	{
		// The current format holds no fields, so reading it always succeeds without further reads.
		boolean result = true;
		return result;
	}

	private void validateNonLatestCheckout(BuildRule[] rules,
			wt.events.KeyedEvent event) throws wt.util.WTException
	{
		// Only the BuildTarget members of the event target are checked.
		final wt.fc.collections.WTCollection targets =
				((WTCollection) event.getEventTarget()).
				subCollection(BuildTarget.class);
		WTKeyedMap rBObjRef2Rules = new WTKeyedHashMap(targets.size(), 2); // one to many
		int i = 0;

		for (; i < rules.length; ++i)
		{
			BuildRule rule = (BuildRule) rules[i];

			WTSet setOfRulesPerTarget = (WTHashSet) rBObjRef2Rules.get(
					rule.getRoleBObjectRef());

			if (setOfRulesPerTarget == null)
			{
				setOfRulesPerTarget = new wt.fc.collections.WTHashSet();
				rBObjRef2Rules.put(rule.getRoleBObjectRef(), setOfRulesPerTarget);
			}
			setOfRulesPerTarget.add(rule);
		}

		WTCollection notLatest = new WTHashSet();
		java.util.Iterator itr = targets.persistableIterator();
		while (itr.hasNext())
		{
			wt.build.BuildTarget target = (wt.build.BuildTarget) itr.next();
			// WTPart targets are excluded. Only EPM documents that are derived and not the latest
			// iteration are collected.
			if (!(target instanceof wt.part.WTPart) && target instanceof EPMDocument)
			{
				EPMDocument epmTarget = (EPMDocument) target;
				if (epmTarget.isDerived() &&
						!epmTarget.isLatestIteration())
				{
					notLatest.add(epmTarget);
				}
			}
		}
		if (notLatest.size() > 0)
		{
			// One error element per offending document, carrying its display identity, goes into a
			// single non-overrideable conflict exception, so one bad target stops the whole
			// check-out.
			java.util.ArrayList nonOverrideablErrors = new java.util.ArrayList();

			itr = notLatest.persistableIterator();
			while (itr.hasNext())
			{

				EPMDocument epmt = (EPMDocument) itr.next();
				Object[] arrayOfIdentities =
				{
					IdentityFactory.getDisplayIdentity(epmt)};
				wt.util.WTMessage resultan =
						new wt.util.WTMessage(EPMRESOURCE, "240", arrayOfIdentities);

				nonOverrideablErrors.add(new wt.epm.conflict.EPMErrorElement(epmt,
						resultan));

			}
			throw new wt.epm.conflict.EPMNonOverrideableConflictException(
					nonOverrideablErrors, new wt.util.WTMessage(EPMRESOURCE,
					"241", null));
		}
	}
}
