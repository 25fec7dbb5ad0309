/*
 * Finds and optionally deletes EPMCADNamespace rows whose EPMDocumentMaster has no EPMDocument
 * iteration in the master's own container. The command-line main picks one of three server methods
 * by its arguments and calls it by name through LightweightServiceHelper, then prints the
 * String[3] rows (organization, CAD name, container name) it gets back. The three server methods
 * run one shared-shape SQL query on the connection held by the current MethodContext, closing only
 * the statement and result set. The report and list methods only read, and the heal method
 * collects the matching namespace references first and then deletes them together inside one
 * Transaction. Each row is turned back into a persistent object through inflate, and rows that
 * fail to load are skipped.
 */
package wt.epm;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ListIterator;

import wt.fc.ObjectIdentifier;
import wt.fc.ObjectReference;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.collections.WTHashSet;
import wt.method.MethodContext;
import wt.method.RemoteAccess;
import wt.pom.Transaction;
import wt.pom.WTConnection;
import wt.projmgmt.admin.Project2;
import wt.services.LightweightServiceHelper;
import wt.session.SessionHelper;
import wt.util.WTException;

/**
 * Utility to remove rows from the EPMCADNamespace table whose EPMDocumentMaster has
 * no EPMDocument iteration in the master's container.
 *
 *      A report will be printed when no arguments are given
 *      The table is corrected when -heal is used
 *
**/
public class RemoveBadCADNamespace {


    /**
     * The "$" form is the binary name of the nested server class, which is the form needed when
     * the class is looked up by name for the invoke calls below.
     */
    private static final String SERVER_CLASS =RemoveBadCADNamespace.class.getName() +"$RemoveBadCADNamespaceServer";

    /**
     * With no arguments a report is printed, "-heal" removes the bad rows
     * and "-list" lists them.
     */
     public static void main (String[] args) throws WTException {
      // Empty because every server method called here takes no parameters.
      Class  argTypes[] = {};
        ArrayList   reportList;
        // make sure you have a context
        SessionHelper.manager.getPrincipal();

        if ( args.length ==0 ) {
           // In this branch args is the empty array, so it matches the empty argTypes.
           reportList = (ArrayList)LightweightServiceHelper.invoke("findBadCADNamespace", SERVER_CLASS,  argTypes, args);

          System.out.println( " Bad Namespace Objects:" );
          System.out.println("              Organization\t CADName \t Product/Project" );
          // Each element is a String[3] holding organization, CAD name and product or project
          // name, in that order.
          ListIterator i = reportList.listIterator();
          while (i.hasNext() ){
             String badEntries[] = (String[])i.next();
             System.out.println( "               " + badEntries[0] + "\t  " + badEntries[1]  + "\t  " + badEntries[2] );
          }
       }
       else if ( ( args.length == 1 ) && ( args[0].equals("-heal" )  )  ){

          // Deletes the rows; the status is FALSE when no database connection could be
          // obtained or the bad rows could not all be collected, and then nothing is deleted.
          Boolean status = (Boolean)LightweightServiceHelper.invoke("removeBadCADNamespace", SERVER_CLASS,  argTypes, null);
          System.out.println( " status: " + status );

      }
        else if ((args.length == 1 ) && ( args[0].equals( "-list" ) )) {
           reportList = (ArrayList)LightweightServiceHelper.invoke("listBadCADNamespace", SERVER_CLASS,  argTypes, null);

          System.out.println( " Bad Namespace Objects:" );
          System.out.println("              Organization\t CADName \t Product/Project" );
          ListIterator i = reportList.listIterator();
          while (i.hasNext() ){
             String badEntries[] = (String[])i.next();
             System.out.println( "               " + badEntries[0] + "\t  " + badEntries[1]  + "\t  " + badEntries[2] );
          }
       }
       else {
          printUsage();
       }
       // Exits with status 0 on every path, including the usage path and a FALSE heal status.
       System.exit(0);
    }

    private static void printUsage(){
      System.out.println( "\n   USAGE: RemoveBadCADNamespace <-heal>");
      System.out.println( "      A report will be printed when no arguments are given" );
      System.out.println( "      The data will be corrected when -heal is used" );

    }


    /**
     * The static methods of this class are the ones main calls by name, and each takes its
     * database connection from the MethodContext of the call.
     */
    public static class RemoveBadCADNamespaceServer implements RemoteAccess {

     /**
      * A static method that finds bad rows in the EPMCADNamespace table.
      * Report each bad row and return an Array containing the organization,
      * CADName, and Project of each namespace object.
      */
        public static ArrayList findBadCADNamespace() throws WTException {
            System.out.println ("\n  findBadCADNamespace: " );
            Connection conn;
            // Stays empty, and is returned as is, when no connection can be obtained.
            ArrayList  returnArray =new ArrayList();
         try {
            // The connection belongs to the method context, so the finally block below closes only
            // the statement and result set, not the connection.
            conn = ((WTConnection) MethodContext.getContext().getConnection())
                    .getConnection();
         }
         catch (Exception e) {
               System.out.println("Exception in getting connection");
               // Any failure to get a connection yields an empty report rather than an exception.
               return returnArray;
         }
         PreparedStatement stmt = null;
         ResultSet rs = null;
         try {
            try {
               System.out.println( "\n   Iterations in Projects: " );

               // Project name plus CADName of the entries already reported, used to skip duplicates.
               HashSet uniqueNamespaces = new HashSet();
               // The inner query picks masters with no iteration whose container matches the
               // master's container, and the outer join returns every iteration of those masters.
               // Each row is therefore an iteration stored in some other container, ordered by
               // container id and then CAD name.
               stmt = conn.prepareStatement
                 ( "select dm.cadname, d.ida3containerreference,  d.classnamekeycontainerreferen, d.ida2a2 from epmdocument d, " +
                    " (select m.ida2a2, m.cadname from epmdocumentmaster m WHERE not exists ( SELECT * FROM epmdocument d " +
                           "WHERE m.ida3containerreference = d.ida3containerreference AND d.ida3masterreference = m.ida2a2 ) " +
                    "  ) dm WHERE d.ida3masterreference = dm.ida2a2 ORDER BY d.ida3containerreference, dm.cadname ");
               rs = stmt.executeQuery();
               while (rs.next())
               {
                  String cadNameSpaceName = rs.getString(1);
                  String  className = rs.getString(3);
                  long containerIda2a2 = rs.getLong(2);
                  long iterationIda2a2 = rs.getLong(4);
                  // inflate returns null when the iteration cannot be loaded, and such rows are
                  // left out of the report.
                  EPMDocument iteration = ((EPMDocument)inflate( EPMDocument.class, iterationIda2a2  ));
                  if ( iteration == null )
                     continue;
                  String organizationName = iteration.getOrganizationName();
                  String prodOrProjectName = "";

                  // An empty container class name is only logged, and the container name stays "".
                  if ( ( className == null ) || className.length() < 1 ){
                        System.out.println( "    containerClassName: " + className );
                   }
                   else if ( className.equals( "wt.projmgmt.admin.Project2" ) ){
                      Project2 project = (Project2)inflate(Project2.class, containerIda2a2 );
                      if ( project != null )
                         prodOrProjectName = project.getName();

                   }
                  String badCADStuff [] = new String[3];
                  badCADStuff [0] = organizationName;
                  badCADStuff [1] = cadNameSpaceName;
                  badCADStuff [2] = prodOrProjectName;

                    // skip duplicates
                    if(!uniqueNamespaces.contains(prodOrProjectName+cadNameSpaceName)){
                                            returnArray.add(badCADStuff);
                                            uniqueNamespaces.add(prodOrProjectName+cadNameSpaceName);

                    System.out.println( " Iteration: " + iterationIda2a2 + " " + cadNameSpaceName +
                                        " " + organizationName );
                    System.out.println( "     Project Name: " + prodOrProjectName );
                    }
                }

            }
            catch (SQLException sqle)
            {
                // On an SQL error, the stack trace is printed and the rows collected so far are
                // still returned.
                sqle.printStackTrace();
            }
         }
         finally
         {
            // Close prepared statement.
            try {
               if(stmt != null)
                  stmt.close();
               if(rs != null)
                  rs.close();
            }
            catch (SQLException sqle) { sqle.printStackTrace(); }
         }
         // May be partial if the query failed midway, or empty if nothing matched.
         return returnArray;
        }
    /**
     * A static method that lists the rows in the EPMCADNamespace table whose
     * EPMDocumentMaster has no EPMDocument iteration in the master's container.
     * The method will return an ArrayList consisting of organization name, CADName
     * and container name information for each of these entries.
     */
     public static ArrayList listBadCADNamespace() throws WTException {
         // Unlike findBadCADNamespace, this reports the namespace rows themselves, one entry per
         // row with no duplicate filtering.
         System.out.println ("\n  listBadCADNamespace: " );
         Connection conn;
         ArrayList  returnArray =new ArrayList();
         try {
            conn = ((WTConnection) MethodContext.getContext().getConnection())
                    .getConnection();
         }
         catch (Exception e) {
               System.out.println("Exception in getting connection");
               return returnArray;
         }

         PreparedStatement stmt = null;
         ResultSet rs = null;
         try
         {
            try
            {
               // return the rows in the EPMCADNamespace table whose master has
               // no iteration in the master's container
               stmt = conn.prepareStatement
                ( "select ns.cadname, ns.ida2a2, ns.ida3a3, ns.classnamekeyb3 from epmcadnamespace ns, " +
                    " (select m.ida2a2, m.cadname from epmdocumentmaster m WHERE not exists ( SELECT * FROM epmdocument d " +
                          "WHERE m.ida3containerreference = d.ida3containerreference AND d.ida3masterreference = m.ida2a2 ) " +
                  "  ) dm  where ns.ida3a3 = dm.ida2a2 ORDER BY ns.cadname " );
              rs = stmt.executeQuery();
               while (rs.next())
               {
                  String namespaceName = rs.getString(1);
                  long   namespaceIda2a2 = rs.getLong(2);
                  long   namespaceIda3a3 = rs.getLong(3);
                  String className = rs.getString(4);
                  // The master is loaded from the namespace's ida3a3 value, and its container and
                  // organization supply the report columns. Rows whose master cannot be loaded are
                  // skipped.
                  EPMDocumentMaster cadContainer = ((EPMDocumentMaster)inflate(
                                EPMDocumentMaster.class, namespaceIda3a3 ));
                  if ( cadContainer == null )
                     continue;
                  String containerName = cadContainer.getContainerName();
                  String organizationName = cadContainer.getOrganizationName();

                  System.out.println( " CADNames: " + namespaceIda2a2 + " " + namespaceName + " " +
                                      namespaceIda3a3 + " " + className );
                  System.out.println( "      Master in org: " + organizationName);

                  String badCADStuff [] = new String[3];
                  badCADStuff [0] = organizationName;
                  badCADStuff [1] = namespaceName;
                  badCADStuff [2] = containerName;
                  returnArray.add( badCADStuff);

               }
            }
            catch (SQLException sqle)
            {
               // An SQL error ends the loop early, and the entries gathered so far are returned.
               sqle.printStackTrace();
            }
         }
         finally
         {
            // Close prepared statement.
            try {
               if (stmt != null)
                  stmt.close();
               if( rs != null )
                  rs.close();
            }
            catch (SQLException sqle) { sqle.printStackTrace(); }
         }
	  return returnArray;
     }

     /**
      *  Purpose:       Remove rows from the EPMCADNamespace table whose
      *                 EPMDocumentMaster has no EPMDocument iteration in the
      *                 master's container. Entries whose container is a
      *                 Project2 are kept.
      *
      *  @return        Boolean This is returned to indicate success or failure.
      *
      **/
      public static Boolean removeBadCADNamespace() throws WTException {
         // The work runs in two phases: first every namespace to remove is gathered into a
         // WTHashSet, and only then is the set deleted in one transaction. An error in the first
         // phase returns FALSE before anything is deleted.
         System.out.println ("\n  start removeBadCADNamespace: " );
         Connection conn;
         try {
            conn = ((WTConnection) MethodContext.getContext().getConnection())
                    .getConnection();
         }
         catch (Exception e) {
               System.out.println("Exception in getting connection");
               return Boolean.FALSE;
         }

         PreparedStatement stmt = null;
         ResultSet rs = null;
         // Holds ObjectReferences to the namespaces that will be deleted. Being a set, a namespace
         // returned twice is deleted only once.
         WTHashSet cadNameSpaces = new WTHashSet();
         try
         {
            try
            {
                // Same join as listBadCADNamespace. Column 4 holds the class name used below to
                // decide whether a row is kept.
                stmt = conn
                    // returns the EPMCADNamespace objects whose masters have no
                    // iteration in the master's container
                      .prepareStatement(
                      "select ns.cadname, ns.ida2a2, ns.ida3b3 namespace, ns.classnamekeyb3 from epmcadnamespace ns, "+
                     "( select m.ida2a2 FROM epmdocumentmaster m "+
                            "WHERE not exists ( SELECT * FROM epmdocument d "+
                             "WHERE m.ida3containerreference = d.ida3containerreference "+
                               "AND d.ida3masterreference = m.ida2a2 ) " +
                             " ) dm WHERE ns.ida3a3 = dm.ida2a2 ORDER BY ns.cadname ");

                rs = stmt.executeQuery();
                while (rs.next())
                {
                   String namespaceName = rs.getString(1);
                   long   namespaceIda2 = rs.getLong(2);
                   String className = rs.getString(4);
                   // Only an id and class are built here, and no object is loaded while
                   // collecting.
                   ObjectIdentifier namesppaceObject = ObjectIdentifier.newObjectIdentifier(EPMCADNamespace.class, namespaceIda2 );
                   ObjectReference namespace = ObjectReference.newObjectReference(namesppaceObject );

                   // An empty class name counts as bad, so the row is removed.
                   if (  ( className == null ) || className.length() < 1 ){
                      System.out.println( "   Remove  CADName : " + namespaceName + " " + "oid " + namesppaceObject);
                      cadNameSpaces.add( namespace );
                   }
                   else {
                     // Entries that point to a Project2 are left alone.
                    Class container = Class.forName( className );
                    // For example, a class name of wt.projmgmt.admin.Project2 keeps the row, while
                    // any other loadable class name marks it for removal.
                    if ( container != Project2.class ) {
                       System.out.println( "   Remove  CADName : " + namespaceName + " " + "oid " + namesppaceObject);
                       cadNameSpaces.add( namespace );
                    }
                   }
                 }
            }
            catch (ClassNotFoundException cnfe) {
               cnfe.printStackTrace();
               // A class name that cannot be loaded stops the whole run with FALSE, and nothing is
               // deleted.
               return Boolean.FALSE;
            }
            catch (SQLException sqle)
            {
               sqle.printStackTrace();
               return Boolean.FALSE;
            }
         }
         finally
         {
            // Close prepared statement.
            try {
               if (stmt != null)
                  stmt.close();
               if( rs != null )
                  rs.close();
            }
            catch (SQLException sqle) { sqle.printStackTrace(); }
         }
         System.out.println( "  *********   start delete: " );
         Transaction trx = null;

         // persistableIterator yields the referenced EPMCADNamespace objects, which are used only
         // to log each CAD name before the delete.
         Iterator deleteCADNamespaces = cadNameSpaces.persistableIterator();
         try {
            trx = new Transaction();
            trx.start();
            while ( deleteCADNamespaces.hasNext() ){
               EPMCADNamespace namespace = (EPMCADNamespace)deleteCADNamespaces.next();
               System.out.println( "  *********   removing nameSpace: " + namespace.getCADName()  );
            }
             // All collected namespaces are removed in one call inside the transaction, so either
             // all are deleted or, on an exception, the rollback in finally undoes the delete.
             PersistenceHelper.manager.delete(cadNameSpaces);
                trx.commit ();
            // Clearing trx after commit stops the finally block from rolling back a committed
            // transaction. If delete or commit throws, trx is still set and gets rolled back, and
            // the exception propagates instead of returning FALSE.
            trx = null;
         }
         finally
         {
            if( trx != null )
                  trx.rollback ();
         }

         System.out.println( " end removeBadCADNamespace: " );
         // Also returned when no bad rows were found and the set was empty.
         return Boolean.TRUE;
      }


   /**
    * Builds an ObjectReference from the class and database id and loads the object through it. Any
    * exception is printed and turned into null, which every caller treats as "skip this row".
    */
   private static Persistable inflate ( Class cadClass, long ida2a2 ) {
     try {
        ObjectIdentifier objectID = ObjectIdentifier.newObjectIdentifier(cadClass, ida2a2 );
        ObjectReference  objectRef = ObjectReference.newObjectReference(objectID );
        Persistable object = objectRef.getObject();
        return object;
     }
     catch( Exception e) {
        System.out.println( "Exception " + e.getLocalizedMessage());
        e.printStackTrace();
     }
     return null;
   }
}
    // RemoveBadCADNamespaceServer
}
// RemoveBadCADNamespace
