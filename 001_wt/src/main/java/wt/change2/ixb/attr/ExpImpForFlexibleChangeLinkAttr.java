/*
 * Copies a flexible change link's description into the element on export and back onto the link on
 * import, logging the value at debug level in both directions. The import sets the description
 * only when the tag exists, and it wraps a vetoed change in a WTException.
 */
package wt.change2.ixb.attr;

import com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType;

import org.apache.log4j.Logger;

import wt.change2.FlexibleChangeLink;
import wt.facade.ixb.IxbElement;
import wt.ixb.publicforapps.Exporter;
import wt.ixb.publicforapps.Importer;
import wt.log4j.LogR;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

@ExportableType( handlerType="Attribute", className = FlexibleChangeLink.class,generateCode=false,superClass=ExpImpChangeHelper.class)
public class ExpImpForFlexibleChangeLinkAttr extends _ExpImpForFlexibleChangeLinkAttr {
	private static final Logger logger = LogR.getLogger(ExpImpForFlexibleChangeLinkAttr.class.getName());
	
	@Override
	public void exportAttribute(Object object, IxbElement element, Exporter exporter) throws WTException {
		FlexibleChangeLink link = (FlexibleChangeLink)object;
		// The description is written as is, with no conversion and no null check.
		element.addValue("description", link.getDescription());
		
		if (logger.isDebugEnabled()) {
			logAttribute(logger, element, "description");
		}
	}
	
	@Override
	public Object importAttribute(Object object, IxbElement element, Importer importer) throws WTException {
		if (logger.isDebugEnabled()) {
			logAttribute(logger, element, "description");
		}
		
		try {
			// If the tag is absent, the link keeps its current description.
			if( exists( element, "description" ) ) {
				((FlexibleChangeLink)object).setDescription(element.getValue("description"));
			}
		} 
		catch (WTPropertyVetoException exc) {
			// Unlike handlers that log and return null, a vetoed description reaches the caller as
			// a WTException.
			throw new WTException(exc);
		}
		
		return object;
	}
}
