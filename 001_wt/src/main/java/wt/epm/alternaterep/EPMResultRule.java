/*
 * Holds one resolved rule. The static factory sets the action, the representation type, the
 * component id and the unique ND id, and every other field keeps its default (null, or false)
 * until its setter runs. Each setter declares WTPropertyVetoException but only assigns its
 * argument, without checks. toString prints the four values the factory sets.
 */
package wt.epm.alternaterep;

import wt.alternaterep.AlternateRepResultRule;
import wt.fc.ObjectReference;
import wt.fc.WTObject;
import wt.util.WTPropertyVetoException;

/**
 * A definition rule resolved on one structure path of a CAD alternate representation: the action
 * and representation for the member (component id, unique ND id) the path ends in.
 */
public class EPMResultRule extends WTObject implements AlternateRepResultRule {
   static final long serialVersionUID = 1;

   private EPMRuleActionType actionType;
   private EPMRepRuleType representationType;
   /**
    * This is an Integer rather than an int, so a rule may carry no component id; toString then
    * prints "null" in its place.
    */
   private Integer componentID;
   private String uniqueNDID;
   /**
    * The substitute component id and ND id start null and are filled only through their setters.
    */
   private Integer substituteCompID;
   private String substituteNDId;
   private String identifierSpaceName;
   /**
    * Points at another EPMResultRule, linking result rules to each other as EPMDefinitionRule's
    * referencedRule links definition rules.
    */
   private EPMResultRule referencedRule;
   private ObjectReference representationReference;
   /**
    * The field defaults to false, so a rule counts as not defined on its path until
    * setDefined(true) is called.
    */
   private boolean defined;

   public static EPMResultRule newEPMResultRule(EPMRuleActionType actionType, EPMRepRuleType representationType,
         Integer componentID, String uniqueNDID) throws WTPropertyVetoException {
      EPMResultRule rule = new EPMResultRule();
      rule.actionType = actionType;
      rule.representationType = representationType;
      rule.componentID = componentID;
      rule.uniqueNDID = uniqueNDID;
      return rule;
   }

   public EPMRuleActionType getActionType() {
      return actionType;
   }

   public void setActionType(EPMRuleActionType actionType) throws WTPropertyVetoException {
      this.actionType = actionType;
   }

   public EPMRepRuleType getRepresentationType() {
      return representationType;
   }

   public void setRepresentationType(EPMRepRuleType representationType) throws WTPropertyVetoException {
      this.representationType = representationType;
   }

   public void setComponentID(Integer componentID) throws WTPropertyVetoException {
      this.componentID = componentID;
   }

   public void setUniqueNDID(String uniqueNDID) throws WTPropertyVetoException {
      this.uniqueNDID = uniqueNDID;
   }

   public void setSubstituteCompID(Integer substituteCompID) throws WTPropertyVetoException {
      this.substituteCompID = substituteCompID;
   }

   public String getSubstituteNDId() {
      return substituteNDId;
   }

   public void setSubstituteNDId(String substituteNDId) throws WTPropertyVetoException {
      this.substituteNDId = substituteNDId;
   }

   public void setIdentifierSpaceName(String identifierSpaceName) throws WTPropertyVetoException {
      this.identifierSpaceName = identifierSpaceName;
   }

   public void setReferencedRule(EPMResultRule referencedRule) throws WTPropertyVetoException {
      this.referencedRule = referencedRule;
   }

   public void setRepresentationReference(ObjectReference representationReference) throws WTPropertyVetoException {
      this.representationReference = representationReference;
   }

   /** Whether the rule was defined on the path itself rather than derived. */
   public void setDefined(boolean defined) throws WTPropertyVetoException {
      this.defined = defined;
   }

   @Override
   public String toString() {
      // With a null representation type, ND id "a" and component 12, the text reads "<action>/null
      // on a (12)".
      return actionType + "/" + representationType + " on " + uniqueNDID + " (" + componentID + ")";
   }
}
