package wt.epm.alternaterep;

import wt.alternaterep.AlternateRepDefinitionRule;
import wt.fc.ObjectReference;
import wt.fc.WTObject;
import wt.util.WTPropertyVetoException;

/**
 * A definition rule of a CAD alternate representation: an action (include, exclude, substitute)
 * and the representation it gives, on the structure paths of its scope (unique ND ids from the
 * root, the root being RuleProcessorUtil.ROOTNODEPATH), or on what its statement selects
 * (spatial or attribute statements, see parser.StatementParser). The rules of a representation
 * (an external simplified representation document) apply in their rule order.
 */
public class EPMDefinitionRule extends WTObject implements AlternateRepDefinitionRule {
   static final long serialVersionUID = 1;

   private EPMRuleActionType actionType;
   private EPMRepRuleType representationType;
   private EPMDefinitionRuleType ruleType;
   private String[] scope;
   private int componentID;
   private String statement;
   private int ruleOrder;
   private String substituteNdID;
   private EPMDefinitionRule referencedRule;
   private ObjectReference representationReference;

   public static EPMDefinitionRule newEPMDefinitionRule(EPMRuleActionType actionType, EPMRepRuleType representationType,
         String[] scope, int componentID, String statement, int ruleOrder) throws WTPropertyVetoException {
      EPMDefinitionRule rule = new EPMDefinitionRule();
      rule.actionType = actionType;
      rule.representationType = representationType;
      rule.scope = scope;
      rule.componentID = componentID;
      rule.statement = statement;
      rule.ruleOrder = ruleOrder;
      return rule;
   }

   /** The position of the rule among the rules of its representation. */
   public int getRuleOrder() {
      return ruleOrder;
   }

   /** The representation (document) the rule belongs to. */
   public ObjectReference getRepresentationReference() {
      return representationReference;
   }

   public void setRepresentationReference(ObjectReference representationReference) throws WTPropertyVetoException {
      this.representationReference = representationReference;
   }

   public EPMRuleActionType getActionType() {
      return actionType;
   }

   public EPMRepRuleType getRepresentationType() {
      return representationType;
   }

   public EPMDefinitionRuleType getRuleType() {
      return ruleType;
   }

   public void setRuleType(EPMDefinitionRuleType ruleType) throws WTPropertyVetoException {
      this.ruleType = ruleType;
   }

   public String[] getScope() {
      return scope;
   }

   public String getStatement() {
      return statement;
   }

   /** The unique ND id of the member that substitutes the scoped path. */
   public String getSubstituteNdID() {
      return substituteNdID;
   }

   public void setSubstituteNdID(String substituteNdID) throws WTPropertyVetoException {
      this.substituteNdID = substituteNdID;
   }

   /** The envelope rule a substitute-by-envelope rule refers to. */
   public EPMDefinitionRule getReferencedRule() {
      return referencedRule;
   }

   public void setReferencedRule(EPMDefinitionRule referencedRule) throws WTPropertyVetoException {
      this.referencedRule = referencedRule;
   }
}
