/*
 * Loads the audit configuration once and keeps each enabled event entry as an Entry with its event
 * key, target class, recorder and multi-object flag. needListeners, isRegistered and
 * registerListeners all read the list through getEntries, which caches it in entries.
 * registerListeners adds one listener per Entry; the listener filters event targets by the entry's
 * class and hands them to that entry's recorder, one target at a time or as a collection.
 */
package wt.audit.configaudit;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import wt.events.KeyedEvent;
import wt.events.KeyedEventListenerAdapter;
import wt.fc.Persistable;
import wt.fc.collections.WTArrayList;
import wt.fc.collections.WTCollection;
import wt.services.ManagerService;
import wt.util.WTException;
import wt.util.WTRuntimeException;

/**
 * Reads the audit configuration (AuditLogProperties.AUDIT_CONFIG_FILE, a class path resource)
 * and sends each configured event to its recorder. The file holds an EventConfiguration element;
 * each ConfigEntry child names with "class" the target objects it is about, and each of its
 * children is an event entry: its tag names the event class (EventAuditConstants), with
 * "eventType", or a KeyedEventEntry with the full "eventKey"; "handler" names the recorder class
 * (DefaultAuditEventRecorder when absent) and "multiObject" whether whole collections are recorded
 * at once. Any element with enabled="false" is skipped with what it holds.
 */
public class AuditEventRecorderFactory {
    public static final AuditEventRecorderFactory instance = new AuditEventRecorderFactory();

    /**
     * Null until the first successful load; afterwards the parsed list, which is empty when the
     * resource is missing or everything is disabled.
     */
    private List<Entry> entries;

    private static final class Entry {
        String eventKey;
        Class targetClass;
        AbstractAuditEventRecorder recorder;
        boolean multiObject;
    }

    /**
     * Synchronized so that concurrent first calls parse the file only once; a failed load leaves
     * entries null, so the next call tries again.
     */
    private synchronized List<Entry> getEntries() throws WTException {
        if (entries == null) {
            List<Entry> loaded = new ArrayList<Entry>();
            try (InputStream in = AuditEventRecorderFactory.class.getClassLoader().getResourceAsStream(AuditLogProperties.AUDIT_CONFIG_FILE)) {
                // With no resource on the class path, nothing is configured and an empty list is
                // cached.
                if (in != null) {
                    Element config = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
                    if (enabled(config)) {
                        for (Element configEntry : children(config)) {
                            // Only ConfigEntry children are read; other elements at this level are
                            // ignored along with their content.
                            if (EventAuditConstants.CONFIG_ENTRY.equals(configEntry.getTagName()) && enabled(configEntry)) {
                                for (Element eventEntry : children(configEntry)) {
                                    if (enabled(eventEntry)) {
                                        loaded.add(entryOf(configEntry, eventEntry));
                                    }
                                }
                            }
                        }
                    }
                }
                // Stored only after the whole document is read, so a load that fails halfway never
                // leaves a partial list behind.
                entries = loaded;
            } catch (WTException e) {
                // WTExceptions pass through unchanged; parse errors, unknown classes and bad
                // handlers are wrapped below.
                throw e;
            } catch (Exception e) {
                throw new WTException(e);
            }
        }
        return entries;
    }

    private static boolean enabled(Element element) {
        // DOM returns an empty string for a missing attribute, so only an explicit false, in any
        // letter case, disables the element.
        return !"false".equalsIgnoreCase(element.getAttribute(EventAuditConstants.ENABLED));
    }

    private static List<Element> children(Element parent) {
        List<Element> list = new ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                list.add((Element) nodes.item(i));
            }
        }
        return list;
    }

    private static Entry entryOf(Element configEntry, Element eventEntry) throws Exception {
        Entry entry = new Entry();
        String className = configEntry.getAttribute(EventAuditConstants.EVENT_TARGET);
        // Without a class attribute the entry matches every target, since every object is an
        // instance of Object.
        entry.targetClass = className.length() == 0 ? Object.class : Class.forName(className);
        if (eventEntry.getTagName().equals(EventAuditConstants.KEYED_EVENT_ENTRY)) {
            entry.eventKey = eventEntry.getAttribute(EventAuditConstants.EVENT_KEY);
        } else {
            // The raw class attribute goes into the generated key even when it is empty.
            entry.eventKey = EventAuditConstants.generateTypeEventKey(eventEntry.getTagName(),
                    eventEntry.getAttribute(EventAuditConstants.EVENT_TYPE), className);
        }
        String handler = eventEntry.getAttribute(EventAuditConstants.HANDLER);
        // Each entry gets a fresh recorder from a no-argument constructor; a handler that is not
        // an AbstractAuditEventRecorder fails the cast and fails the whole load.
        entry.recorder = (AbstractAuditEventRecorder) Class.forName(handler.length() == 0
                ? DefaultAuditEventRecorder.class.getName() : handler).getDeclaredConstructor().newInstance();
        // Only the text true, in any letter case, turns multi-object recording on; an absent or
        // other value means single-object.
        entry.multiObject = Boolean.parseBoolean(eventEntry.getAttribute(EventAuditConstants.MULTI_OBJECT));
        return entry;
    }

    /**
     * Whether any event is configured, so that listeners are needed.
     */
    public boolean needListeners() throws WTException {
        return !getEntries().isEmpty();
    }

    /**
     * Whether an event of this key, or of this type, is configured.
     */
    public boolean isRegistered(String eventType) throws WTException {
        for (Entry entry : getEntries()) {
            // A key matches its full text or its last slash-separated part: key "a/b" matches
            // "a/b" and "b" but not "a".
            if (entry.eventKey.equals(eventType) || entry.eventKey.endsWith("/" + eventType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds one listener per configured event. A single-object entry records each target of its
     * class; a multi-object entry records together the targets of its class.
     */
    public void registerListeners(ManagerService managerService) {
        try {
            for (final Entry entry : getEntries()) {
                // One listener per entry, even when several entries share a key; each listener
                // applies only its own entry's filter and recorder.
                managerService.addEventListener(new KeyedEventListenerAdapter() {
                    public void notifyEvent(Object event) {
                        try {
                            notifyVetoableEvent(event);
                        } catch (WTException e) {
                            // These callbacks declare no checked exceptions, so a WTException is
                            // rethrown unchecked.
                            throw new WTRuntimeException(e);
                        }
                    }

                    public void notifyMultiObjectEvent(Object event) {
                        try {
                            notifyVetoableMultiObjectEvent(event);
                        } catch (WTException e) {
                            throw new WTRuntimeException(e);
                        }
                    }

                    public void notifyVetoableEvent(Object event) throws WTException {
                        KeyedEvent keyed = (KeyedEvent) event;
                        // Multi-object entries ignore single-object notifications; other entries
                        // record only targets of their class.
                        if (!entry.multiObject && entry.targetClass.isInstance(keyed.getEventTarget())) {
                            entry.recorder.persistEvent(keyed);
                        }
                    }

                    public void notifyVetoableMultiObjectEvent(Object event) throws WTException {
                        if (!entry.multiObject) {
                            return;
                        }
                        KeyedEvent keyed = (KeyedEvent) event;
                        WTCollection targets = new WTArrayList();
                        // AuditHelper expands the event target into a collection of targets, which
                        // is then filtered to the entry's class.
                        for (Iterator i = wt.audit.AuditHelper.getTargetCollection(keyed.getEventTarget()).persistableIterator(); i.hasNext();) {
                            Persistable target = (Persistable) i.next();
                            if (entry.targetClass.isInstance(target)) {
                                targets.add(target);
                            }
                        }
                        // When no target is of the entry's class, the recorder is not called at
                        // all.
                        if (!targets.isEmpty()) {
                            entry.recorder.persistMultiObjectEvent(keyed, targets);
                        }
                    }
                }, entry.eventKey);
            }
        } catch (WTException e) {
            // Loading failures surface here unchecked, before any listener is added.
            throw new WTRuntimeException(e);
        }
    }
}
