// Stand-in for the platform's interface of an object that holds instance-based attribute values in an attribute container.
package wt.iba.value;

public interface IBAHolder extends wt.fc.Persistable {
   AttributeContainer getAttributeContainer();

   void setAttributeContainer(AttributeContainer attributeContainer);
}
