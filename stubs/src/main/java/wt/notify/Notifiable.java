// Stand-in for the platform's interface of objects whose events can be subscribed to.
package wt.notify;

import com.ptc.windchill.annotations.metadata.GenAsPersistable;
import com.ptc.windchill.annotations.metadata.GeneratedProperty;
import com.ptc.windchill.annotations.metadata.PropertyAccessors;

import wt.fc.WTStringSet;

@GenAsPersistable(properties = {
        @GeneratedProperty(name = "eventSet", type = WTStringSet.class, accessors = @PropertyAccessors(setExceptions = {}), javaDoc = "The keys of the events subscribed to on the object.") })
public interface Notifiable extends wt.fc.Persistable {

    WTStringSet getEventSet();

    void setEventSet(WTStringSet eventSet);
}
