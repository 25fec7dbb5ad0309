package wt.epm;

import wt.fc.WTObject;
import wt.services.applicationcontext.ApplicationContext;
import wt.services.applicationcontext.ApplicationContextChild;
import wt.services.applicationcontext.ApplicationContextFactory;
import wt.services.applicationcontext.ApplicationContextServices;
import wt.services.applicationcontext.UnableToCreateServiceException;

public class EPMRenameContentFactory implements ApplicationContextChild, java.io.Externalizable {
   private static final String RESOURCE = "wt.epm.epmResource";
   private static final String CLASSNAME = EPMRenameContentFactory.class.getName();

   /**
    * @param object the master to look for the content that we want to rename.
    */
   public static void renumberAllContents(WTObject object, String oldNumber, String newNumber) throws wt.util.WTException {
   	   // A fresh factory each call, so the lookup uses the default application context services.
   	   EPMRenameContentFactory delegateFactory = new EPMRenameContentFactory();
		// retrieve the application context 
   		ApplicationContextServices aContext = (ApplicationContextServices)delegateFactory.getApplicationContext();
   		EPMContentDelegate delegate = null;
   
  		try{
		   	// When no service can be created for the object, the method returns without doing
		   	// anything.
		   	delegate = (EPMContentDelegate) aContext.getService(delegateFactory,
 														 object,
														 "wt.epm.EPMContentDelegate",
														 null);		
  		}catch(UnableToCreateServiceException ute){
  			// factory could not create the service. Let's not do anything
  			return;
  		}
		try{
			// call this method on the delegate and let it do it's job
  			if( object instanceof EPMDocumentMaster && delegate instanceof EPMContentDelegate) {
      			delegate.renumberContents((EPMObject)  object, oldNumber, newNumber);
			} 
			
 		}catch(Exception e){   	   		
   			throw new wt.util.WTException(e);
   		}
   }

   
   /**
    * Uses the same lookup and no-service return as renumberAllContents. Exceptions from
    * checkContents are not wrapped here.
    */
   public static void checkAllContents(WTObject object, String checkType) throws wt.util.WTException {
   	   EPMRenameContentFactory delegateFactory = new EPMRenameContentFactory();
		// retrieve the application context 
   		ApplicationContextServices aContext = (ApplicationContextServices)delegateFactory.getApplicationContext();
   		EPMContentDelegate delegate = null;
   
  		try{
		   	delegate = (EPMContentDelegate) aContext.getService(delegateFactory,
 														 object,
														 "wt.epm.EPMContentDelegate",
														 null);		
  		}catch(UnableToCreateServiceException ute){
  			// factory could not create the service. Let's not do anything
  			return;
  		}
  
  			// call this method on the delegate and let it do it's job
  			if( object instanceof EPMDocumentMaster && delegate instanceof EPMContentDelegate) {
      			delegate.checkContents((EPMObject)  object, checkType);
			} 
}

   /**
    * Gets the ApplicationContext (collection of services) that this object will use to obtain services by.
    * @return ApplicationContext
    */
   public ApplicationContext getApplicationContext() {
      return this.applicationContext;
   }


   /**
    * Accepts an ApplicationContext (collection of services) that this object will use to obtain services by.
    * @param context ApplicationContext
    * @exception wt.util.WTPropertyVetoException
    */
   public void setApplicationContext(ApplicationContext context) throws wt.util.WTPropertyVetoException {
      this.applicationContext = context;
   }

   /**
    * Stream layout: the version id first, then the application context. readExternal depends on
    * this order.
    */
   public void writeExternal(java.io.ObjectOutput output) throws java.io.IOException {
      output.writeLong(EXTERNALIZATION_VERSION_UID);
      output.writeObject(applicationContext);
   }

   public void readExternal(java.io.ObjectInput input) throws java.io.IOException, java.lang.ClassNotFoundException {
      long readVersionID = input.readLong();
      readVersion(this, input, readVersionID, false, false);
   }

   static final long serialVersionUID = 1L;
   public static final long EXTERNALIZATION_VERSION_UID = -5727352146206780103L;
   protected static final long OLD_FORMAT_VERSION_UID = -2862889005827704205L;

   /**
    * The current id reads the object directly. Any other id goes to readOldVersion. Reading from a
    * PDS stream then also requests that the stored blob be rewritten in the current format.
    */
   protected boolean readVersion( EPMRenameContentFactory _thisObject, java.io.ObjectInput input, long readVersionID, boolean overrideVersionMismatch, boolean recursiveCall ) throws java.io.IOException, java.lang.ClassNotFoundException {
      boolean readSuccessfully = true;

      if (readVersionID == EXTERNALIZATION_VERSION_UID) {
         readVersion_5727352146206780103L(input, readVersionID, recursiveCall);
      } else {
         readSuccessfully &= readOldVersion( input, readVersionID, overrideVersionMismatch, recursiveCall );
         if ( input instanceof wt.pds.PDSObjectInput ) {
            wt.fc.EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();
         }
      }
      return readSuccessfully;
   }

   private boolean readOldVersion( java.io.ObjectInput input, long readVersionID, boolean overrideVersionMismatch, boolean recursiveCall ) throws java.io.IOException, java.lang.ClassNotFoundException {
      boolean readSuccessfully = true;

      // The old format holds the same single field. Any other unknown id throws
      // InvalidClassException.
      if (readVersionID == OLD_FORMAT_VERSION_UID) {
         applicationContext = (ApplicationContext)input.readObject();
      } else {
         throw new java.io.InvalidClassException(CLASSNAME, "Local class not compatible: stream classdesc externalizationVersionUID=" + readVersionID + " local class externalizationVersionUID=" + EXTERNALIZATION_VERSION_UID);
      }
      return readSuccessfully;
   }

   private boolean readVersion_5727352146206780103L( java.io.ObjectInput input, long readVersionID, boolean recursiveCall ) throws java.io.IOException, java.lang.ClassNotFoundException {
      applicationContext = (ApplicationContext)input.readObject();
      return true;
   }

   /**
    * Starts with the default context services. readExternal and setApplicationContext replace it.
    */
   private ApplicationContext applicationContext = ApplicationContextFactory.getDefaultApplicationContextServices();
}
