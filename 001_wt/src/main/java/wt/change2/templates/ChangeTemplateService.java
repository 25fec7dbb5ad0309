package wt.change2.templates;

import com.ptc.core.meta.common.TypeIdentifier;

import wt.admin.AdminDomainRef;
import wt.change2.ChangeItem;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTList;
import wt.fc.collections.WTSet;
import wt.inf.container.WTContainerRef;
import wt.method.RemoteInterface;
import wt.util.WTException;

/**
 * Get the implementation through ChangeTemplateHelper.service rather than constructing one, and
 * expect any call to fail with WTException. Several operations come in two forms, one for a single
 * change item and one for a collection. The collection form of unsetDefaultTemplates returns only
 * the items actually unset, so an item missing from the result was not unset. The context form of
 * unsetDefaultTemplates takes only a container and a type, with no policy domain. It therefore
 * clears defaults by container and type alone. getDefaultTemplate and the three-argument
 * getTemplates also filter by admin domain.
 */
@RemoteInterface
public abstract interface ChangeTemplateService
{
	/**
	 * Returns templates for specific context.
	 * For example, returns change requests templates for specific context:
	 * <code>EPMDocument doc = EPMDocument.newEPMDocument(...);
	 * WTList changeRequests = ChangeTemplateHelper.service.getTemplates(((EPMDocument)doc).getContainerReference(), doc.getAdminDomainRef(),
	 * 									ChangeHelper2.getChangeTypeIdentifier(ChangeRequest2.class))</code>
	 * <p>
	 * Use "null" in any argument if you don't want to include it in the filter criteria.
	 * @param theContainerRef   the reference on a container.
	 * @param theAdminDomainRef the reference on a policy domain.
	 * @param theCITypeIdentifier type of done change category
	 * @return list of templates according to specified filter criteria.
	 * @see ChangeTemplateable
	 * @see ChangeActivity2 
	 * @see ChangeOrder2 
	 * @see ChangeNotice 
	 * @see ChangeRequest2  
	 */
	public WTList getTemplates(WTContainerRef theContainerRef, AdminDomainRef theAdminDomainRef, TypeIdentifier theCITypeIdentifier) throws WTException;


	/**
	 * Returns templates for the container.
	 * 
	 * @param theContainerRef
	 *            the reference on a container to look for templates.
	 * @return list of Change Templates for the container.
	 */
	public WTList getTemplates(WTContainerRef theContainerRef) throws WTException;

	/**
	 * Check whether specified change item is either a default change issue template or a default change review template.
	 * @param theChangeIssue a change item
	 * @return the boolean result of check operation
	 */    
	public boolean isDefaultTemplate(ChangeItem theChangeIssue) throws WTException;

	/**
	 * Returns specified change issues which are default change request templates.
	 * @param theChangeIssues a collection of change items
	 * @return a set of default change request templates
	 */    
	public WTSet getDefaultTemplates (WTCollection theChangeIssues) throws WTException;
	
	/**
	 * Returns default template of specified context and type.
	 * @param theContainerRef     a container to search templates in.
	 * @param theAdminDomainRef     policy admin domain to search templates in.
	 * @param theCITypeIdentifier type of done change category
	 * @return default change template
	 */    
	public ChangeItem getDefaultTemplate (WTContainerRef theContainerRef, AdminDomainRef theAdminDomainRef, TypeIdentifier theCITypeIdentifier) throws WTException;

	/**
	 * Unset specified change item from a default change templates
	 * @param theChangeIssue a change item
	 * @return returns boolean result of operator.
	 */
	public boolean unsetDefaultTemplate (ChangeItem theChangeIssue) throws WTException;

	/**
	 * Unset specified collection change items from default change templates
	 * @param theChangeIssues a collection of change items
	 * @return a set of successfully unset default change templates
	 */     
	public WTSet unsetDefaultTemplates (WTCollection theChangeIssues) throws WTException;

	/**
	 * Unsets all previous default templates for specified context and type.
	 * @param theContainerRef a container reference
	 * @param theCITypeIdentifier type of done change category
	 * @return a set of successfully unset default change templates
	 */     
	public WTSet unsetDefaultTemplates(WTContainerRef theContainerRef, TypeIdentifier theCITypeIdentifier) throws WTException;

	
	/**
	 * Set specified change request as default template
	 * @param theChangeIssue a change item
	 */		
	public void setDefaultTemplate(ChangeItem theChangeIssue) throws WTException;

	/**
	 * Set specified collection change items as default templates
	 * @param theChangeIssues a collection of change items
	 */		
	public void setDefaultTemplate(WTCollection theChangeIssues) throws WTException;

}
