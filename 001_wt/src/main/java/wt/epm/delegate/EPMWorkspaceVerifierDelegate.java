/*
 * Checks whether the session user may access EPMWorkspace objects. verify(Persistable) throws on
 * null and on non-workspace objects, accepts workspaces that were never stored, and reloads the
 * stored copy by id. It then passes both copies to the private verify, which grants access only
 * when the owner reference is unchanged and the user owns the workspace, administers its
 * container, or belongs to the administrators group. verify(WTCollection) applies the
 * single-object check and stops at the first failure. getDisplayID renders identities for debug
 * logging.
 */
package wt.epm.delegate;

import java.util.Iterator;
import java.util.Locale;

import wt.admin.AdministrativeDomainHelper;
import wt.epm.util.log.EPMLogger;
import wt.epm.workspaces.EPMWorkspace;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTCollection;
import wt.identity.IdentityFactory;
import wt.inf.container.WTContainerHelper;
import wt.inf.container.WTContainerRef;
import wt.org.OrganizationServicesHelper;
import wt.org.WTGroup;
import wt.org.WTPrincipal;
import wt.org.WTUser;
import wt.query.QuerySpec;
import wt.query.SearchCondition;
import wt.session.SessionHelper;
import wt.session.SessionServerHelper;
import wt.util.LocalizableMessage;
import wt.util.WTException;
import wt.util.WTInvalidParameterException;
import wt.verification.VerificationException;
import wt.verification.Verifier;

/**
 * Verifies that the current user may access a workspace.
 */

public class EPMWorkspaceVerifierDelegate implements Verifier 
{

  private static final String ADMIN_RESOURCE = "wt.admin.adminResource";
  private static final String VERIFICATION_RESOURCE = "wt.verification.verificationResource";

  private static final String VERBOSE_PROPERTY = "wt.verification.verbose";

  private static boolean VERBOSE = false;
  private static final EPMLogger logger;
  static {
    // A failure to create the logger is printed to standard error and turned into
    // ExceptionInInitializerError, so the class fails to load instead of running without a logger.
    try {
      logger = EPMLogger.getLogger( EPMWorkspaceVerifierDelegate.class );
    }
    catch ( Throwable e ) {
      System.err.println("Error initializing wt.epm.delegate.EPMWorkspaceVerifierDelegate");
      e.printStackTrace( System.err );
      throw new ExceptionInInitializerError( e );
    }
  }

  public EPMWorkspaceVerifierDelegate()
{
  }


  public boolean verify( Persistable a_object )
  throws WTException 
{

    if ( null == a_object ) {

        if (logger.isDebugEnabled())
        {
        logger.debug("EPMWorkspaceVerifierDelegate: " + 
        "Object is null, throwing WTInvalidParameterException.");
        }

        Object args[] = { "a_object" };

        throw new WTInvalidParameterException( null, ADMIN_RESOURCE, "19", args );
      }

    // Any other persistable type causes an exception rather than a false result; the message
    // arguments are the actual class, the expected class and this delegate's class.
    if( !( a_object instanceof EPMWorkspace) )
    {
      Object[] oa =

      {a_object.getClass( ).getName( ), EPMWorkspace.class.getName( ),
        getClass( ).getName( )};
      throw new VerificationException(
        VERIFICATION_RESOURCE, "1",
        oa );
    }

    // A workspace that has never been stored has no database copy to compare against, so it passes
    // without any ownership check.
    if( !PersistenceHelper.isPersistent( a_object ) )
    {
      return true;
    }

    Persistable dbObject = null;
    // The stored row is fetched by object id so that the owner check uses the persisted principal,
    // not whatever the in-memory object now holds; if no row is found, verification returns false.
    QuerySpec qs = new QuerySpec( EPMWorkspace.class );
    qs.appendWhere( new SearchCondition(
      a_object
      .getClass( ),
        "thePersistInfo.theObjectIdentifier.id", "=",
        PersistenceHelper.getObjectIdentifier( a_object ).getId( ) ),
        new int[]

        { 0 });

    QueryResult qr = PersistenceHelper.manager.find( qs );
    if( qr.hasMoreElements( ) ) {
      dbObject = ( Persistable )qr.nextElement( );
    }
    if( dbObject == null ) {
      return false;
    }

    return verify( (EPMWorkspace)a_object, (EPMWorkspace)dbObject );
  }

  private static String getDisplayID( Object pObject )
  throws WTException
{

    //Access enforcement is turned off since the user
    //may not have access to the object itself.

    if( pObject == null )
    {
      return null;
    }

    // setAccessEnforced returns the previous setting, which the finally block restores even if the
    // identity lookup throws. A null identifier yields the text "null", and the text is always
    // rendered in US English.
    boolean enforcement = SessionServerHelper.manager.setAccessEnforced( false );

    try 
{

      String displayID = "null";
      LocalizableMessage msg = IdentityFactory.getDisplayIdentifier( pObject );
      if( msg != null )
      {
        displayID = msg.getLocalizedMessage( Locale.US );
      }

      return displayID;
    }
    finally
    {

      SessionServerHelper.manager.setAccessEnforced( enforcement );
    }

  }

  public boolean verify( WTCollection a_objects )
  throws WTException {

    if ( null == a_objects ) {

      if (logger.isDebugEnabled())
      {
      logger.debug("EPMWorkspaceVerifierDelegate: " + 
      "WTCollection is null, throwing WTInvalidParameterException.");
      }

      Object args[] = { "a_objects" };

      throw new WTInvalidParameterException( null, ADMIN_RESOURCE, "19", args );
    }

    // Objects are grouped by class and each one goes through verify(Persistable). The first one
    // that fails ends the scan with false, so later objects are never examined. An empty
    // collection returns true.
    for( Iterator e = a_objects.classIterator( ); e.hasNext( ); ) {

      Class objectClass = ( Class )e.next( );
      WTCollection tmpCollection = a_objects.subCollection( objectClass, false );

      for( Iterator iterator = tmpCollection.persistableIterator( );
        iterator.hasNext( ); )
      {

        Persistable tmpObject = ( Persistable )iterator.next( );

        if( !verify( tmpObject ) ) {
          if (logger.isDebugEnabled() )
          {
            logger.debug("EPMWorkspaceVerifierDelegate.verify(WTCollection): result for " + getDisplayID(tmpObject) + "=false");
          }
          return false;
        }
      }
    }
    if (logger.isDebugEnabled())
    {
      System.out.println("EPMWorkspaceVerifierDelegate:  returning true for collection " + getDisplayID(a_objects) );
    }

    return true;
    }

  private boolean verify( EPMWorkspace a_object, EPMWorkspace db_object)
  throws WTException {

    boolean access = false;

    // The branches below are tested in order, and the first one that matches decides the result.
    WTPrincipal currentPrincipal = SessionHelper.manager.getPrincipal( );

    WTPrincipal dbObjOwner = ( WTPrincipal )db_object.getPrincipalReference( ).getReadOnlyObject( );

    if (logger.isDebugEnabled())
    {
      logger.debug("EPMWorkspaceVerifierDelegate: dbObject Principal is " + getDisplayID(dbObjOwner) + " for " + getDisplayID(db_object) + ".");
      logger.debug("EPMWorkspaceVerifierDelegate: a_object Principal is " + ( (a_object.getPrincipalReference( )!= null)?getDisplayID((WTPrincipal)a_object.getPrincipalReference( ).getReadOnlyObject( )):"null") + " for " + getDisplayID(a_object) + ".");
    }

    // If the incoming object's owner reference differs from the stored one, access is denied
    // before any role check, so a workspace whose owner was changed never passes.
    if (!db_object.getPrincipalReference().equals (a_object.getPrincipalReference() ) )
    {
      access = false;
    }
    else if( (dbObjOwner == null)  || !(currentPrincipal instanceof WTUser) ) 
    {
      // An owner that cannot be resolved, or a current principal that is not a WTUser (a group,
      // for example), is denied.
      access = false;
    }
    else if( currentPrincipal.equals( dbObjOwner ) ) 
    {
      // A session user who owns the stored workspace is allowed without any further lookup.
      access = true;
    }
    else if( db_object.getContainerReference() != null )
    {
      // Check whether the current user is an administrator of the workspace's container
      WTContainerRef ownerContainer = WTContainerRef.newWTContainerRef( db_object.getContainerReference().getObjectId()); 
      // For a workspace in a container, only administrators of that container are allowed; the
      // container reference is rebuilt from the container's object id.
      access = WTContainerHelper.service.isAdministrator( ownerContainer, currentPrincipal );
    }
    else      
    { 
      // A workspace without a container falls back to membership in the administrators group found
      // under the exchange container's context provider.
      WTGroup groupAdmin = OrganizationServicesHelper.manager.getGroup(
          AdministrativeDomainHelper.ADMIN_GROUP_NAME,
          WTContainerHelper.getExchangeRef().getContainer().getContextProvider());

    access = OrganizationServicesHelper.manager.isMember( groupAdmin, currentPrincipal);
    }

    if (logger.isDebugEnabled())
    {
      logger.debug ("EPMWorkspaceVerifierDelegate: result for " + getDisplayID(a_object) + "=" + access);
    }
    return access;
  }
}
