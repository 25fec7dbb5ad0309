package wt.change2;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

import wt.fc.EvolvableHelper;
import wt.folder.Foldered;
import wt.lifecycle.LifeCycleManaged;
import wt.log4j.LogR;
import wt.method.RemoteMethodServer;
import wt.pds.PDSObjectInput;
import wt.services.applicationcontext.ApplicationContext;
import wt.services.applicationcontext.ApplicationContextChild;
import wt.services.applicationcontext.ApplicationContextFactory;
import wt.services.applicationcontext.ApplicationContextServices;
import wt.services.applicationcontext.UnableToCreateServiceException;
import wt.services.applicationcontext.implementation.DefaultServiceProvider;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

/**
 * Hands out change2 delegates through the application context. Cardinality delegates are the
 * exception: they are cached in a static map shared by all instances.
 */
public class Change2DelegateFactory implements ApplicationContextChild, Externalizable {
	private final static String CLASSNAME = Change2DelegateFactory.class.getName();

	//needed for Externalizable
	private ApplicationContext applicationContext;

	// needed by Externalizable
	static final long serialVersionUID = 1;
	/**
	 * The current format and the old format both carry only the application context. The long
	 * written first tells readExternal which layout follows.
	 */
	public static final long EXTERNALIZATION_VERSION_UID = -5727352146206780103L;
	protected static final long OLD_FORMAT_VERSION_UID = 5083847629637313456L;

	private static final Logger logger = LogR.getLogger("wt.change2");

	/**
	 * Set of instantiated delegates
	 * of the form  RequestorClassName-SelectorClassName -> delegate object
	 * Sharing the delegate makes things more efficient
	 */
	private static Map<String /*key*/ , ChangeCardinalityDelegate> internalDelegateMap = new Hashtable<String, ChangeCardinalityDelegate>();

	/**
	 * No-arg constructor
	 */
	public Change2DelegateFactory() {
		// A factory built directly has a usable context from the start. readExternal replaces this
		// context with the one read from the stream.
		applicationContext = ApplicationContextFactory.getDefaultApplicationContextServices();
	}

	/**
	 * Writes out the externalization version and the application context of this
	 * ChangeDelegateFactory.
	 * 
	 * @param output an ObjectOutput object to write data to.
	 * @exception IOException an IO error occurred while attempting to write the
	 *                        object.
	 **/
	public void writeExternal(ObjectOutput output) throws IOException {
		output.writeLong(EXTERNALIZATION_VERSION_UID);
		output.writeObject(this.applicationContext);

	}

	/**
	 * Reads the externalization version and application context of this
	 * ChangeDelegateFactory.
	 * 
	 * @param input an ObjectInput object to read data from.
	 * @exception IOException an IO error occurred while attempting to read the
	 *                        object.
	 * @exception ClassNotFoundException attempted to read the data from the object
	 *                                   stream.
	 **/
	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
		readVersion(this, input, input.readLong(), false, false);
	}

	/**
	 * Reads the data of the given externalization version.
	 * 
	 * @return <code>true</code> if read completed
	 * @param delegate  the delegate object to which the data is to be restored to
	 * @param input     an ObjectInput object to read data from.
	 * @param readUID   externalization version to read from the stream
	 * @param fieldsOnly
	 * @param superClasses
	 **/
	protected boolean readVersion(Change2DelegateFactory delegate, ObjectInput input, long readUID, boolean fieldsOnly,
			boolean superClasses) throws IOException, ClassNotFoundException {
		boolean readCompleted = true;
		// A stream in the current format returns here and never requests a blob rewrite. Only
		// old-format data reaches the rewrite check below.
		if (readUID == EXTERNALIZATION_VERSION_UID) {

			return readVersion_5727352146206780103L(input, readUID, superClasses);

		} else
			readCompleted = readOldVersion(input, readUID, fieldsOnly, superClasses);
		// Reaching this point means old-format data was read. When it came from a PDS stream, the
		// stored blob is scheduled for rewrite in the current format.
		if (input instanceof PDSObjectInput) {
			// Schedule the blob to be rewritten in evolved format...
			EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
		}
		return readCompleted;
	}

	private boolean readOldVersion(ObjectInput input, long readUID, boolean fieldsOnly, boolean superClasses)
			throws IOException, ClassNotFoundException {
		boolean readCompleted = true;
		// Any UID other than the current or old one throws InvalidClassException, and the message
		// names both the stream UID and the local UID.
		if (readUID == OLD_FORMAT_VERSION_UID) {
			this.applicationContext = ((ApplicationContext) input.readObject());
			return readCompleted;

		} else
			throw new InvalidClassException(CLASSNAME,
					"Local class not compatible: stream classdesc externalizationVersionUID=" + readUID
							+ " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
	}

	public ChooseLifeCycleDelegate getChooseLifeCycleDelegate(LifeCycleManaged lifeCycleItem) {
		// Delegates looked up through the application context are fetched on every call and never
		// cached.
		return ((ChooseLifeCycleDelegate) ((ApplicationContextServices) this.getApplicationContext()).getService(this,
				lifeCycleItem, "wt.change2.ChooseLifeCycleDelegate", null));

	}

	public FormalizedByIfcDelegate getFormalizedByIfcDelegate() {
		return ((FormalizedByIfcDelegate) ((ApplicationContextServices) this.getApplicationContext()).getService(this,
				null, "wt.change2.FormalizedByIfcDelegate", null));

	}

	/**
	 * Returns a delegate that accepts specified change items.
	 * A found delegate is cached and will be returned from memory.
	 * 
	 * @param requestor an Change Item to decorate
	 * @param selector a user selected Change Item
	 * @return a delegate that accepts specified change items.
	 */
	public static ChangeCardinalityDelegate getChangeCardinalityDelegate(ChangeItemIfc requestor,
			Class<? extends ChangeItemIfc> selector) {

		// The key depends only on the requestor's class, so all requestors of one class share one
		// cached delegate. A null requestor or selector throws NullPointerException.
		String mapKey = generateKey(requestor, selector);
		// The check and the later put are separate calls. Two threads that miss at once may both
		// look up a delegate, and the later put replaces the earlier one.
		if (internalDelegateMap.containsKey(mapKey)) {
			return internalDelegateMap.get(mapKey);
		}

		ChangeCardinalityDelegate delegate = null;
		String implementationClass = ChangeCardinalityDelegate.class.getName();
		Class tempBaseClass = selector;
		//loop to try to find a delegate for the selector's class or for the nearest parent class
		while (delegate == null && tempBaseClass != null && !tempBaseClass.equals(VersionableChangeItem.class)) {
			try {
				delegate = (ChangeCardinalityDelegate) DefaultServiceProvider.getService(implementationClass,
						tempBaseClass.getName(), requestor);
			} catch (UnableToCreateServiceException e) {
				// A failed instantiation counts as no match, and the search moves on to the parent
				// class.
				logger.debug("Unable to instantiate ChangeCardinalityDelegate service: ", e);
			}
			//Nothing found for this class loop again looking at a parent class
			if (delegate == null) {
				tempBaseClass = tempBaseClass.getSuperclass();

			}
		}

		// Only hits are cached. A miss is looked up again and logged as an error on every call,
		// and null is returned.
		if (delegate != null) {
			//store into local cache
			internalDelegateMap.put(mapKey, delegate);
		} else {
			logger.error("No delegate found for requestor = " + requestor + " selector = " + selector);
		}
		return delegate;

	}

	/**
	 * Sets specified delegate implementation into memory
	 * to be used when method getChangeCardinalityDelegate() is invoked and delegate
	 * is to be retrieved from memory.
	 * This method is intended to be used on the server side only.
	 * In case delegate is running on the client side the delegate will be ignored completely.
	 * 
	 * @param requestor  an Change Item to decorate
	 * @param selector   a user selected Change Item
	 * @param delegate   an instance of the ChangeCardinalityDelegate implementation to replace default
	 */
	public static void setChangeCardinalityDelegate(ChangeItemIfc requestor, Class<? extends ChangeItemIfc> selector,
			ChangeCardinalityDelegate delegate) {
		// Off the server this call does nothing. On the server it overwrites any cached entry,
		// including one found by lookup. A null delegate makes Hashtable.put throw
		// NullPointerException.
		if (RemoteMethodServer.ServerFlag) {
			String mapKey = generateKey(requestor, selector);
			internalDelegateMap.put(mapKey, delegate);
		}
	}

	/**
	 * Produce a key string for a requestor and selector Class
	 * of the form RequestorClassName-SelectorClassName
	 * 
	 * @param requestor  an Change Item to decorate
	 * @param selector   a user selected Change Item
	 */
	protected static String generateKey(ChangeItemIfc requestor, Class<? extends ChangeItemIfc> selector) {
		// A requestor of class x.Req with selector x.Sel gives the key "x.Req-x.Sel".
		return requestor.getClass().getName() + "-" + selector.getName();
	}

	/**
	 * Function to return a delegate for a change item.
	 * 
	 * @see ChooseFolderDelegate
	 * 
	 * @param changeItem
	 *            a change item instance
	 * @return ChooseFolderDelegate an instance of the ChooseFolderDelegate implementation.
	 * @exception ChangeException2
	 */
	public ChooseFolderDelegate getChooseFolderDelegate(ChangeItemIfc changeItem) throws WTException, ChangeException2 {
		return ((ChooseFolderDelegate) ((ApplicationContextServices) this.getApplicationContext()).getService(this,
				changeItem, "wt.change2.ChooseFolderDelegate", null));

	}

	public ConcreteAssociationDelegate getConcreteAssociationDelegate(ChangeItemIfc changeItem)
			throws WTException, ChangeException2 {

		return ((ConcreteAssociationDelegate) ((ApplicationContextServices) this.getApplicationContext())
				.getService(this, changeItem, "wt.change2.ConcreteAssociationDelegate", null));

	}

	public ConcreteAssociationDelegate getConcreteAssociationDelegate(ChangeItemIfc changeItem, ChangeItemIfc item)
			throws WTException, ChangeException2 {

		// The selector is the runtime class name of item, so a null item throws
		// NullPointerException.
		return ((ConcreteAssociationDelegate) ((ApplicationContextServices) this.getApplicationContext())
				.getService(this, changeItem, "wt.change2.ConcreteAssociationDelegate", item.getClass().getName()));

	}

	/**
	 * 
	 * @param either
	 *            a ChangeRequestIfc or AffectedActivityDataIfc to find the linked
	 *            request for.
	 * @throws WTException
	 * @throws ChangeException2
	 */
	public FindChangeRequestDelegate getFindChangeRequestDelegate(Object either) throws WTException, ChangeException2 {
		return ((FindChangeRequestDelegate) ((ApplicationContextServices) this.getApplicationContext()).getService(this,
				either, "wt.change2.FindChangeRequestDelegate", null));

	}

	public ConcreteChangeableAssociationDelegate getConcreteChangeableAssociationDelegate(
			Class changeableClassToBePersist, ChangeItemIfc changeItem) throws ChangeException2, WTException {

		ConcreteChangeableAssociationDelegate delegate = null;
		// Any lookup failure is logged without the exception and null is returned, so callers must
		// check for null.
		try {
			delegate = ((ConcreteChangeableAssociationDelegate) ((ApplicationContextServices) this
					.getApplicationContext()).getService(this, changeItem,
							"wt.change2.ConcreteChangeableAssociationDelegate", changeableClassToBePersist.getName()));
		} catch (Exception e) {
			logger.error("Unable to look up the delegate to persist the links for the class " + changeableClassToBePersist + " and the object " + changeItem);
		}
		return delegate;

	}

	public String getFolderedChangeItemLocation(Foldered foldered) throws ChangeException2, WTException {
		return (parseFolderProperty(((ApplicationContextServices) this.getApplicationContext())
				.getServiceImplementationName(this, foldered, "FolderedChangeItemLocation", null)));
	}

	/**
	 * Returns the change notice complexity delegate for the given object.
	 * 
	 * @param changeNoticeObject  the object the delegate is looked up for.
	 * 
	 * @see  ChangeNoticeComplexityDelegate
	 * 
	 * @return changeNoticeComplexityDelegate an instance of the ChangeNoticeComplexityDelegate implementation.
	 */
	public ChangeNoticeComplexityDelegate getChangeNoticeComplexityDelegate(Object changeNoticeObject) {
		return ((ChangeNoticeComplexityDelegate) ((ApplicationContextServices) this.getApplicationContext())
				.getService(this, changeNoticeObject, "wt.change2.ChangeNoticeComplexityDelegate", null));

	}

	/**
	 * Returns the CIDS delegate.
	 *
	 * @see CIDSDelegate
	 *
	 * @return cidsDelegate an instance of the CIDSDelegate implementation.
	 */
	public CIDSDelegate getCIDSDelegate() {
		return ((CIDSDelegate) ((ApplicationContextServices) this.getApplicationContext()).getService(this, null,
				"wt.change2.CIDSDelegate", null));
	}

	/**
	 * Returns the application context this object
	 * 
	 * @return Returns the application context this object
	 */
	public ApplicationContext getApplicationContext() {
		return this.applicationContext;
	}

	/**
	 * Sets the application context for this object
	 * 
	 * @param applicationcontext the application context for this object
	 **/

	public void setApplicationContext(ApplicationContext applicationcontext) throws WTPropertyVetoException {
		this.applicationContext = applicationcontext;
	}

	private boolean readVersion_5727352146206780103L(ObjectInput input, long readUID, boolean fieldsOnly)
			throws IOException, ClassNotFoundException {
		boolean readCompleted = true;
		this.applicationContext = ((ApplicationContext) input.readObject());
		return readCompleted;
	}

	/**
	 * '|' separates path segments, which become '/', and "||" stands for a literal '|'. For
	 * example, "Root|Changes" gives "Root/Changes", "A||B" gives "A|B", and "|Root" gives "/Root".
	 * A trailing single '|' is dropped, an empty string gives "", and null throws
	 * NullPointerException.
	 */
	protected String parseFolderProperty(String folderLocation) {
		String DELIM = "|";
		StringTokenizer stok = new StringTokenizer(folderLocation, DELIM, true);
		String pathSlash = (new Character('/')).toString();
		StringBuffer pathBuf = new StringBuffer();
		boolean precedingDelim = false;
		while (stok.hasMoreTokens()) {
			String token = stok.nextToken();
			if (precedingDelim) {
				if (!token.equals(DELIM)) {
					pathBuf.append(pathSlash + token);
					precedingDelim = false;
				} else {
					// a doubled delimiter stands for a literal delimiter
					pathBuf.append(DELIM);
					precedingDelim = false;
				}
			} else if (!token.equals(DELIM)) {
				pathBuf.append(token);
			} else {
				// the value of token is the delimiter
				precedingDelim = true;
			}
		}
		return pathBuf.toString();
	}

}
