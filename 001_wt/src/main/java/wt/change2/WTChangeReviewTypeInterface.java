/*
 * Declares, through annotation metadata only, a required typeInfoWTChangeReview property whose
 * value starts as a new WTChangeReviewTypeInfo and whose setter throws no checked exceptions.
 */
package wt.change2;

  @com.ptc.windchill.annotations.metadata.GenAsUnPersistable(properties={
@com.ptc.windchill.annotations.metadata.GeneratedProperty(name="typeInfoWTChangeReview",type=WTChangeReviewTypeInfo.class,initialValue="new WTChangeReviewTypeInfo()",constraints=@com.ptc.windchill.annotations.metadata.PropertyConstraints(required=true),accessors=@com.ptc.windchill.annotations.metadata.PropertyAccessors(setExceptions={}))})
  public interface WTChangeReviewTypeInterface extends _WTChangeReviewTypeInterface
{
}
