// Stand-in for the platform's build step that generates the _X superclass of each class annotated with @GenAs... or @ExportableType.
package stubs.codegen;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.AnnotationMirror;
import javax.lang.model.element.AnnotationValue;
import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;
import javax.tools.Diagnostic;

/**
 * For a class X annotated in its own source, writes X's generated superclass _X in X's package:
 * property, role and foreign key constants, fields and accessors, the externalization members,
 * the enumerated-type and handler boilerplate. A _X that the source already holds is left alone.
 */
@SupportedAnnotationTypes({ "com.ptc.windchill.annotations.metadata.*",
        "com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType" })
public class GeneratedClassProcessor extends AbstractProcessor {

    private static final String META = "com.ptc.windchill.annotations.metadata.";
    private static final String[] KINDS = { "GenAsPersistable", "GenAsBinaryLink", "GenAsUnPersistable",
            "GenAsObjectMappable", "GenAsEnumeratedType", "GenAsDatastoreSequence" };
    private static final String EXPORTABLE = "com.ptc.windchill.annotations.handlerAutomationMetadata.ExportableType";
    private static final String VETO = "wt.util.WTPropertyVetoException";
    private static final String REF = "wt.fc.ObjectReference";

    private final Set<String> pending = new HashSet<>();
    private final Set<String> done = new HashSet<>();
    /** The member names X declares itself. */
    private final Set<String> declared = new HashSet<>();

    @Override
    public SourceVersion getSupportedSourceVersion() {
        return SourceVersion.latestSupported();
    }

    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment round) {
        for (TypeElement a : annotations)
            for (Element e : round.getElementsAnnotatedWith(a))
                if (e instanceof TypeElement)
                    pending.add(((TypeElement) e).getQualifiedName().toString());
        for (String name : new ArrayList<>(pending)) {
            TypeElement x = processingEnv.getElementUtils().getTypeElement(name);
            if (x == null || done.contains(name)) {
                pending.remove(name);
                continue;
            }
            // A superclass that is itself still waiting for its _X is generated first, so that the
            // inherited members are known here.
            String kind = kind(x);
            if (!round.processingOver() && kind != null && !kind.equals("GenAsEnumeratedType")
                    && !complete(type(find(x, META + kind), "superClass")))
                continue;
            pending.remove(name);
            done.add(name);
            if (needsGenerated(x) && (kind != null || find(x, EXPORTABLE) != null))
                write(x, kind == null ? handler(x) : generate(x, kind));
        }
        return false;
    }

    // ---- reading the annotations ----

    private String kind(TypeElement x) {
        for (String k : KINDS)
            if (find(x, META + k) != null)
                return k;
        return null;
    }

    private static AnnotationMirror find(Element e, String fqn) {
        for (AnnotationMirror m : e.getAnnotationMirrors())
            if (((TypeElement) m.getAnnotationType().asElement()).getQualifiedName().contentEquals(fqn))
                return m;
        return null;
    }

    private Object value(AnnotationMirror m, String key) {
        if (m == null)
            return null;
        for (Map.Entry<? extends ExecutableElement, ? extends AnnotationValue> en : processingEnv.getElementUtils()
                .getElementValuesWithDefaults(m).entrySet())
            if (en.getKey().getSimpleName().contentEquals(key))
                return en.getValue().getValue();
        return null;
    }

    private String str(AnnotationMirror m, String key) {
        Object v = value(m, key);
        return v == null ? "" : v.toString();
    }

    private boolean bool(AnnotationMirror m, String key, boolean dflt) {
        Object v = value(m, key);
        return v instanceof Boolean ? (Boolean) v : dflt;
    }

    private List<Object> list(AnnotationMirror m, String key) {
        Object v = value(m, key);
        List<Object> out = new ArrayList<>();
        if (v instanceof List)
            for (Object o : (List<?>) v)
                out.add(((AnnotationValue) o).getValue());
        else if (v != null)
            out.add(v);
        return out;
    }

    private AnnotationMirror nested(AnnotationMirror m, String key) {
        List<Object> l = list(m, key);
        return l.isEmpty() ? null : (AnnotationMirror) l.get(0);
    }

    /** A class literal's type, or null when it is Object (the "not given" default). */
    private TypeMirror type(AnnotationMirror m, String key) {
        Object v = value(m, key);
        return v instanceof TypeMirror && ((TypeMirror) v).getKind() != TypeKind.ERROR
                && !v.toString().equals("java.lang.Object") ? (TypeMirror) v : null;
    }

    /** A class literal's type name; a class that can't be found (javac reports it at the literal) reads as Object. */
    private String typeName(AnnotationMirror m, String key) {
        Object v = value(m, key);
        return v instanceof TypeMirror && ((TypeMirror) v).getKind() != TypeKind.ERROR ? v.toString() : "java.lang.Object";
    }

    private String enumName(AnnotationMirror m, String key, String dflt) {
        Object v = value(m, key);
        return v instanceof VariableElement ? ((VariableElement) v).getSimpleName().toString() : dflt;
    }

    // ---- the model of what _X holds ----

    /** One generated property: a plain property, a foreign key's reference, or a link role. */
    private static final class Prop {
        String name, type, init = "", getAccess = "public", setAccess = "public", role, fkType, fkParam, derivedFrom;
        boolean primitive, derived, persistent = true, required;
        int upperLimit = -1;
        List<String> setExceptions = new ArrayList<>(Collections.singletonList(VETO));
    }

    private Prop property(AnnotationMirror p) {
        Prop prop = new Prop();
        prop.name = str(p, "name");
        prop.type = typeName(p, "type") + str(p, "typeParameter");
        prop.primitive = value(p, "type") instanceof TypeMirror && ((TypeMirror) value(p, "type")).getKind().isPrimitive();
        String init = str(p, "initialValue");
        if (!init.isEmpty())
            prop.init = init.replace("new " + simple(typeName(p, "type")) + "(", "new " + typeName(p, "type") + "(");
        prop.persistent = bool(nested(p, "columnProperties"), "persistent", true);
        prop.required = bool(nested(p, "constraints"), "required", false);
        Object limit = value(nested(p, "constraints"), "upperLimit");
        prop.upperLimit = limit instanceof Integer ? (Integer) limit : -1;
        accessors(prop, nested(p, "accessors"));
        return prop;
    }

    private void accessors(Prop prop, AnnotationMirror acc) {
        if (acc == null)
            return;
        prop.getAccess = access(enumName(acc, "getAccess", "PUBLIC"));
        prop.setAccess = access(enumName(acc, "setAccess", "PUBLIC"));
        prop.setExceptions.clear();
        for (Object ex : list(acc, "setExceptions"))
            if (ex instanceof TypeMirror)
                prop.setExceptions.add(ex.toString());
    }

    private static String access(String level) {
        return level.equals("PUBLIC") ? "public" : level.toLowerCase();
    }

    /** Collects the properties, foreign keys and roles of the annotation and of the annotated interfaces it lists. */
    private void collect(TypeElement from, AnnotationMirror a, Map<String, Prop> props, Map<String, Prop> roles,
            Set<String> seen, boolean own) {
        for (Object p : list(a, "properties"))
            props.putIfAbsent(str((AnnotationMirror) p, "name"), declaredThrows(from, property((AnnotationMirror) p)));
        for (Object f : list(a, "foreignKeys")) {
            AnnotationMirror fk = nested((AnnotationMirror) f, "foreignKeyRole");
            Prop prop = new Prop();
            prop.name = str(fk, "name");
            prop.fkType = typeName(fk, "type");
            TypeMirror ref = type(fk, "referenceType");
            prop.type = ref == null ? REF : ref.toString();
            prop.required = bool(nested(fk, "constraints"), "required", false);
            accessors(prop, nested(fk, "accessors"));
            props.putIfAbsent(prop.name, prop);
        }
        for (String side : new String[] { "roleA", "roleB" }) {
            AnnotationMirror r = nested(a, side);
            if (r == null || str(r, "name").isEmpty())
                continue;
            Prop prop = new Prop();
            prop.name = str(r, "name");
            prop.type = typeName(r, "type");
            prop.role = side.substring(4);
            accessors(prop, nested(r, "accessors"));
            roles.putIfAbsent(prop.name, prop);
        }
        if (own)
            for (Object d : list(a, "derivedProperties")) {
                AnnotationMirror dp = (AnnotationMirror) d;
                Prop prop = new Prop();
                prop.name = str(dp, "name");
                prop.type = typeName(dp, "type");
                prop.derived = true;
                prop.derivedFrom = str(dp, "derivedFrom");
                prop.init = str(dp, "getBody");
                accessors(prop, nested(dp, "accessors"));
                props.putIfAbsent(prop.name, prop);
            }
        for (Object i : list(a, "interfaces"))
            if (i instanceof DeclaredType)
                collectInterface((TypeElement) ((DeclaredType) i).asElement(), props, roles, seen);
    }

    /** A listed interface's annotated properties, and those of the interfaces it extends. */
    private void collectInterface(TypeElement ie, Map<String, Prop> props, Map<String, Prop> roles, Set<String> seen) {
        if (!seen.add(ie.getQualifiedName().toString()))
            return;
        for (String k : KINDS)
            if (find(ie, META + k) != null)
                collect(ie, find(ie, META + k), props, roles, seen, false);
        for (TypeMirror s : ie.getInterfaces())
            if (s instanceof DeclaredType)
                collectInterface((TypeElement) ((DeclaredType) s).asElement(), props, roles, seen);
    }

    /** A setter that the annotated type spells out itself fixes the generated setter's throws clause. */
    private Prop declaredThrows(TypeElement from, Prop prop) {
        for (Element m : from.getEnclosedElements())
            if (m.getKind() == ElementKind.METHOD && m.getSimpleName().contentEquals("set" + cap(bare(prop.name)))) {
                prop.setExceptions.clear();
                for (TypeMirror t : ((ExecutableElement) m).getThrownTypes())
                    prop.setExceptions.add(t.toString());
            }
        return prop;
    }

    // ---- looking at the superclass ----

    /** True when the superclass chain holds no unresolved type. */
    private boolean complete(TypeMirror t) {
        for (; t != null && t.getKind() != TypeKind.NONE; t = ((TypeElement) ((DeclaredType) t).asElement()).getSuperclass())
            if (t.getKind() != TypeKind.DECLARED)
                return false;
        return true;
    }

    /** Whether the class type t has (or inherits) a method of that name whose first parameter type ends with param. */
    private boolean has(TypeMirror t, String name, String param, boolean concrete) {
        if (!(t instanceof DeclaredType))
            return false;
        for (Element m : processingEnv.getElementUtils().getAllMembers((TypeElement) ((DeclaredType) t).asElement()))
            if (m.getKind() == ElementKind.METHOD && m.getSimpleName().contentEquals(name)
                    && !(concrete && (m.getModifiers().contains(Modifier.ABSTRACT)
                            || m.getEnclosingElement().getKind().isInterface()))
                    && (param == null || !((ExecutableElement) m).getParameters().isEmpty()
                            && ((ExecutableElement) m).getParameters().get(0).asType().toString().endsWith(param)))
                return true;
        return false;
    }

    /** X extends (or, for an interface, lists) _X, and the source does not already hold _X. */
    private boolean needsGenerated(TypeElement x) {
        List<TypeMirror> supers = new ArrayList<>(x.getInterfaces());
        supers.add(x.getSuperclass());
        // A _X left by an earlier build (marked @Generated) is written again from the current annotations.
        for (TypeMirror s : supers)
            if (simple(s.toString()).equals("_" + x.getSimpleName()))
                return s.getKind() == TypeKind.ERROR
                        || find(((DeclaredType) s).asElement(), "javax.annotation.processing.Generated") != null;
        return false;
    }

    // ---- writing _X ----

    private String handler(TypeElement x) {
        AnnotationMirror a = find(x, EXPORTABLE);
        TypeMirror sup = type(a, "superClass");
        String base = sup != null ? sup.toString()
                : "wt.ixb.publicforhandlers." + ("Attribute".equals(str(a, "handlerType"))
                        ? "AttributeExporterImporterTemplate" : "ClassExporterImporterTemplate");
        return head(x) + "public abstract class _" + x.getSimpleName() + " extends " + base + " {\n}\n";
    }

    private String generate(TypeElement x, String kind) {
        AnnotationMirror a = find(x, META + kind);
        String name = x.getSimpleName().toString();
        boolean iface = x.getKind().isInterface();
        declared.clear();
        for (Element e : x.getEnclosedElements())
            declared.add(e.getSimpleName().toString());
        StringBuilder b = new StringBuilder(head(x));
        if (kind.equals("GenAsDatastoreSequence"))
            return b.append("public abstract class _").append(name).append(" implements wt.fc.DatastoreSequence {\n")
                    .append("    public static final String SEQUENCE_NAME = \"").append(str(a, "objectName")).append("\";\n}\n").toString();
        if (kind.equals("GenAsEnumeratedType"))
            return enumerated(b, x, name);
        boolean stored = kind.equals("GenAsPersistable") || kind.equals("GenAsBinaryLink");
        TypeMirror sup = type(a, "superClass");
        String superName = sup != null ? sup.toString()
                : kind.equals("GenAsPersistable") ? "wt.fc.WTObject"
                : kind.equals("GenAsBinaryLink") ? "wt.fc.ObjectToObjectLink" : null;
        List<String> ifaces = new ArrayList<>();
        for (Object i : list(a, "interfaces"))
            if (i instanceof TypeMirror && ((TypeMirror) i).getKind() != TypeKind.ERROR)
                ifaces.add(i.toString());
        if (iface && ifaces.isEmpty() && stored)
            ifaces.add(kind.equals("GenAsPersistable") ? "wt.fc.Persistable" : "wt.fc.BinaryLink");
        if (!iface && kind.equals("GenAsObjectMappable"))
            ifaces.add("wt.fc.ObjectMappable");
        if (!iface && !ifaces.contains("java.io.Externalizable"))
            ifaces.add("java.io.Externalizable");
        b.append(iface ? "public interface _" + name : "public abstract class _" + name);
        if (!iface && superName != null)
            b.append(" extends ").append(superName);
        if (!ifaces.isEmpty())
            b.append(iface ? " extends " : " implements ").append(String.join(", ", ifaces));
        b.append(" {\n");
        if (!iface)
            b.append("    static final long serialVersionUID = 1;\n    static final String RESOURCE = \"")
                    .append(resource(x)).append("\";\n    static final String CLASSNAME = ").append(name)
                    .append(".class.getName();\n");

        Map<String, Prop> props = new LinkedHashMap<>(), roles = new LinkedHashMap<>();
        collect(x, a, props, roles, new HashSet<>(), true);
        TypeMirror superType = sup != null ? sup
                : superName == null ? null : processingEnv.getElementUtils().getTypeElement(superName) == null ? null
                : processingEnv.getElementUtils().getTypeElement(superName).asType();
        Set<String> own = new HashSet<>();
        for (String side : new String[] { "roleA", "roleB" })
            own.add(str(nested(a, side), "name"));
        for (Object p : list(a, "properties"))
            own.add(str((AnnotationMirror) p, "name"));
        for (Object f : list(a, "foreignKeys"))
            own.add(str(nested((AnnotationMirror) f, "foreignKeyRole"), "name"));
        for (Object d : list(a, "derivedProperties"))
            own.add(str((AnnotationMirror) d, "name"));
        // What an annotated interface declares is implemented here, unless a superclass already does.
        props.values().removeIf(p -> !iface && !own.contains(p.name) && has(superType, getter(p), null, true));
        roles.values().removeIf(r -> !iface && !own.contains(r.name) && has(superType, getter(r), null, true));

        // A foreign key that an interface's setter already names (Iterated.setMaster(Mastered)) takes that parameter type.
        for (Prop p : props.values())
            if (p.fkType != null)
                for (Object i : list(a, "interfaces"))
                    if (i instanceof DeclaredType)
                        for (Element m : processingEnv.getElementUtils().getAllMembers((TypeElement) ((DeclaredType) i).asElement()))
                            if (m.getSimpleName().contentEquals("set" + cap(bare(p.name)))
                                    && ((ExecutableElement) m).getParameters().size() == 1)
                                p.fkParam = ((ExecutableElement) m).getParameters().get(0).asType().toString();
        for (Prop r : roles.values())
            role(b, r, iface);
        for (Prop p : props.values())
            if (p.fkType != null && !iface && has(superType, "get" + cap(field(p)), null, true))
                continue; // a superclass already holds this foreign key
            else if (p.fkType != null)
                foreignKey(b, p, iface);
            else if (p.derived)
                derived(b, p, iface, props);
            else
                property(b, p, iface);
        if (!iface && !has(superType, "getConceptualClassname", null, true)) {
            b.append("\n    public String getConceptualClassname() {\n        return CLASSNAME;\n    }\n\n")
                    .append("    public wt.introspection.ClassInfo getClassInfo() throws wt.introspection.WTIntrospectionException {\n")
                    .append("        return wt.introspection.WTIntrospector.getClassInfo(getConceptualClassname());\n    }\n");
        }
        if (!iface) {
            Map<String, Prop> fields = new TreeMap<>();
            for (Prop p : props.values())
                if (!p.derived && !(p.fkType != null && has(superType, "get" + cap(field(p)), null, true)))
                    fields.put(field(p), p);
            boolean known = complete(superType);
            externalize(b, x, name, a, fields, superType, known);
            if (stored || kind.equals("GenAsObjectMappable"))
                store(b, fields, !known || has(superType, "writeExternal", "PersistentStoreIfc", false));
        }
        return b.append("}\n").toString();
    }

    private String head(TypeElement x) {
        String pkg = processingEnv.getElementUtils().getPackageOf(x).getQualifiedName().toString();
        return "package " + pkg + ";\n\n/** Generated from the annotations of {@link " + x.getSimpleName() + "}. */\n"
                + "@javax.annotation.processing.Generated(\"" + getClass().getName() + "\")\n@SuppressWarnings(\"all\")\n";
    }

    private String resource(TypeElement x) {
        String pkg = processingEnv.getElementUtils().getPackageOf(x).getQualifiedName().toString();
        return pkg + "." + pkg.substring(pkg.lastIndexOf('.') + 1) + "Resource";
    }

    private static String simple(String fqn) {
        return fqn.substring(fqn.lastIndexOf('.') + 1);
    }

    /** oldCADName -> OLD_CADNAME: an underscore where a lower-case letter or digit meets an upper-case one. */
    static String constant(String name) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (i > 0 && Character.isUpperCase(c) && !Character.isUpperCase(name.charAt(i - 1))
                    && name.charAt(i - 1) != '_')
                b.append('_');
            b.append(Character.toUpperCase(c));
        }
        return b.toString();
    }

    private static String cap(String name) {
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    private static String getter(Prop p) {
        return (p.type.equals("boolean") && p.fkType == null ? "is" : "get") + cap(bare(p.name));
    }

    /** A property named theCategory is reached as getCategory/setCategory, its constant is CATEGORY. */
    private static String bare(String name) {
        return name.length() > 3 && name.startsWith("the") && Character.isUpperCase(name.charAt(3)) ? name.substring(3) : name;
    }

    private static String field(Prop p) {
        return p.fkType != null ? p.name + "Reference" : p.name;
    }

    private static String throwsClause(List<String> ex) {
        return ex.isEmpty() ? "" : " throws " + String.join(", ", ex);
    }

    private static String mod(String access, boolean iface) {
        return iface ? "" : access.equals("package") ? "" : access + " ";
    }

    private static void accessor(StringBuilder b, boolean iface, String access, String sig, String body) {
        if (iface && !access.equals("public"))
            return;
        b.append("    ").append(mod(access, iface)).append(sig)
                .append(iface ? ";\n" : " {\n        " + body + "\n    }\n");
    }

    private void property(StringBuilder b, Prop p, boolean iface) {
        b.append("\n    public static final String ").append(constant(bare(p.name))).append(" = \"").append(p.name).append("\";\n");
        accessor(b, iface, p.getAccess, p.type + " " + getter(p) + "()", "return " + p.name + ";");
        // The property's xValidate check (required value), unless X declares its own.
        boolean validate = !iface && p.setExceptions.contains(VETO) && !declared.contains(p.name + "Validate");
        accessor(b, iface, p.setAccess, "void set" + cap(bare(p.name)) + "(" + p.type + " " + p.name + ")"
                + throwsClause(p.setExceptions), (validate ? p.name + "Validate(" + p.name + ");\n        " : "")
                + "this." + p.name + " = " + p.name + ";");
        if (validate)
            b.append("    void ").append(p.name).append("Validate(").append(p.type).append(' ').append(p.name).append(") throws ")
                    .append(VETO).append(" {\n").append(!p.required || p.primitive ? "" : "        if (" + p.name + " == null)\n"
                    + "            throw new " + VETO + "(\"wt.fc.fcResource\", \"22\", new Object[] { \"" + p.name + "\" },\n"
                    + "                    new java.beans.PropertyChangeEvent(this, \"" + p.name + "\", this." + p.name + ", " + p.name + "));\n")
                    .append("    }\n");
        if (!iface && p.upperLimit > 0)
            b.append("    static int ").append(constant(bare(p.name))).append("_UPPER_LIMIT = -1;\n");
        if (!iface)
            b.append("    ").append(p.type).append(' ').append(p.name)
                    .append(p.init.isEmpty() ? "" : " = " + p.init).append(";\n");
    }

    private void role(StringBuilder b, Prop r, boolean iface) {
        b.append("\n    public static final String ").append(constant(bare(r.name))).append("_ROLE = \"").append(r.name).append("\";\n");
        accessor(b, iface, r.getAccess, r.type + " get" + cap(bare(r.name)) + "()",
                "return (" + r.type + ") getRole" + r.role + "Object();");
        accessor(b, iface, r.setAccess, "void set" + cap(bare(r.name)) + "(" + r.type + " " + r.name + ")"
                + throwsClause(r.setExceptions), "setRole" + r.role + "Object((wt.fc.Persistable) " + r.name + ");");
    }

    private void foreignKey(StringBuilder b, Prop p, boolean iface) {
        String c = constant(bare(p.name)), ref = p.name + "Reference", acc = cap(bare(p.name));
        b.append("\n    public static final String ").append(c).append(" = \"").append(p.name).append("\";\n")
                .append("    public static final String ").append(c).append("_REFERENCE = \"").append(ref).append("\";\n");
        accessor(b, iface, p.getAccess, p.fkType + " get" + acc + "()",
                "return " + ref + " == null ? null : (" + p.fkType + ") " + ref + ".getObject();");
        accessor(b, iface, p.getAccess, p.type + " get" + acc + "Reference()", "return " + ref + ";");
        List<String> ex = new ArrayList<>(p.setExceptions);
        ex.add("wt.util.WTException");
        accessor(b, iface, p.setAccess, "void set" + acc + "(" + (p.fkParam != null ? p.fkParam : p.fkType) + " " + p.name + ")"
                + throwsClause(ex),
                "set" + acc + "Reference(" + p.name + " == null ? null : " + p.type + ".newObjectReference((wt.fc.Persistable) "
                        + p.name + "));");
        accessor(b, iface, p.setAccess, "void set" + acc + "Reference(" + p.type + " " + ref + ")" + throwsClause(p.setExceptions),
                "this." + ref + " = " + ref + ";");
        // The reference's xReferenceValidate check (required value) for X to call, unless X declares its own.
        if (!iface && !declared.contains(ref + "Validate"))
            b.append("    void ").append(ref).append("Validate(").append(p.type).append(' ').append(ref).append(") throws ")
                    .append(VETO).append(" {\n").append(!p.required ? "" : "        if (" + ref + " == null)\n"
                    + "            throw new " + VETO + "(\"wt.fc.fcResource\", \"22\", new Object[] { \"" + ref + "\" },\n"
                    + "                    new java.beans.PropertyChangeEvent(this, \"" + ref + "\", this." + ref + ", " + ref + "));\n")
                    .append("    }\n");
        if (!iface)
            b.append("    ").append(p.type).append(' ').append(ref).append(";\n");
    }

    /** A derived property reads through its path: "master>number" is getMaster().getNumber(). */
    private void derived(StringBuilder b, Prop p, boolean iface, Map<String, Prop> props) {
        b.append("\n    public static final String ").append(constant(bare(p.name))).append(" = \"").append(p.name).append("\";\n");
        String body = p.init;
        if (body.isEmpty()) {
            String[] path = p.derivedFrom.split(">");
            String expr = "", guard = "";
            for (int i = 0; i < path.length; i++) {
                Prop fk = i == 0 ? props.get(path[0]) : null;
                expr += i > 0 ? ".get" + cap(path[i]) + "()"
                        : fk != null && fk.fkType != null ? "((" + fk.fkType + ") get" + cap(path[0]) + "())" : "get" + cap(path[0]) + "()";
                if (i < path.length - 1)
                    guard += expr + " == null ? null : ";
            }
            body = "return " + guard + expr + ";";
        }
        accessor(b, iface, p.getAccess, p.type + " get" + cap(bare(p.name)) + "()", body);
    }

    /** writeExternal(ObjectOutput), readExternal(ObjectInput) and the version readers the subclasses call and override. */
    private void externalize(StringBuilder b, TypeElement x, String name, AnnotationMirror a, Map<String, Prop> fields,
            TypeMirror superType, boolean known) {
        boolean superExt = known ? has(superType, "readExternal", "ObjectInput", false) : superType != null;
        boolean superVersion = known ? has(superType, "readVersion", null, false) : superType != null;
        List<Long> versions = new ArrayList<>();
        for (Object v : list(a, "versions"))
            if (!versions.contains((Long) v))
                versions.add((Long) v);
        long uid = versions.isEmpty() ? (long) x.getQualifiedName().toString().hashCode() << 32 ^ fields.keySet().hashCode()
                : versions.get(0);
        if (versions.isEmpty())
            versions.add(uid);
        String io = " throws java.io.IOException, ClassNotFoundException";
        b.append("\n    public static final long EXTERNALIZATION_VERSION_UID = ").append(uid).append("L;\n\n")
                .append("    public void writeExternal(java.io.ObjectOutput output) throws java.io.IOException {\n")
                .append("        output.writeLong(EXTERNALIZATION_VERSION_UID);\n")
                .append(superExt ? "        super.writeExternal(output);\n" : "");
        StringBuilder later = new StringBuilder(), read = new StringBuilder(), readLater = new StringBuilder();
        for (Map.Entry<String, Prop> f : fields.entrySet()) {
            Prop p = f.getValue();
            String t = p.fkType != null ? "Object" : p.type;
            String io1 = t.equals("boolean") || t.equals("int") || t.equals("long") || t.equals("double")
                    || t.equals("float") || t.equals("short") || t.equals("byte") || t.equals("char") ? cap(t) : "Object";
            (p.persistent ? b : later).append(p.persistent ? "        " : "            ").append("output.write")
                    .append(io1).append("(").append(f.getKey()).append(");\n");
            (p.persistent ? read : readLater).append(p.persistent ? "        " : "            ").append(f.getKey())
                    .append(" = ").append(io1.equals("Object") ? "(" + p.type + ") " : "")
                    .append("input.read").append(io1).append("();\n");
        }
        if (later.length() > 0)
            b.append("        if (!(output instanceof wt.pds.PDSObjectOutput)) {\n").append(later).append("        }\n");
        b.append("    }\n\n    protected void super_writeExternal_").append(name)
                .append("(java.io.ObjectOutput output) throws java.io.IOException {\n")
                .append(superExt ? "        super.writeExternal(output);\n" : "").append("    }\n\n")
                .append("    public void readExternal(java.io.ObjectInput input)").append(io).append(" {\n")
                .append("        readVersion((").append(name).append(") this, input, input.readLong(), false, false);\n    }\n\n")
                .append("    protected void super_readExternal_").append(name).append("(java.io.ObjectInput input)").append(io)
                .append(" {\n").append(superExt ? "        super.readExternal(input);\n" : "").append("    }\n\n")
                .append("    protected boolean readVersion(").append(name).append(" thisObject, java.io.ObjectInput input, ")
                .append("long readSerialVersionUID, boolean passUpTheHierarchy, boolean superDone)").append(io).append(" {\n");
        // The current version's reader is written here (X may override it); an older one is read by X's own reader.
        StringBuilder reader = new StringBuilder();
        for (long v : versions) {
            String method = "readVersion" + (v < 0 ? "_" + -v : "" + v) + "L";
            if (v != uid && !declared.contains(method))
                continue;
            b.append("        if (readSerialVersionUID == ").append(v).append("L)\n            return ")
                    .append(v != uid ? "thisObject." : "").append(method)
                    .append("(input, readSerialVersionUID, superDone);\n");
            if (v == uid) {
                read.insert(0, "        if (!superDone)\n            super_readExternal_" + name + "(input);\n");
                if (readLater.length() > 0)
                    read.append("        if (!(input instanceof wt.pds.PDSObjectInput)) {\n").append(readLater).append("        }\n");
                reader.append("\n    boolean ").append(method).append("(java.io.ObjectInput input, long readSerialVersionUID, ")
                        .append("boolean superDone)").append(io).append(" {\n").append(read).append("        return true;\n    }\n");
            }
        }
        b.append("        boolean success = readOldVersion(input, readSerialVersionUID, passUpTheHierarchy, superDone);\n")
                .append("        if (input instanceof wt.pds.PDSObjectInput)\n")
                .append("            wt.fc.EvolvableHelper.requestRewriteOfEvolvedBlobbedObject();\n")
                .append("        return success;\n    }\n\n")
                .append("    protected boolean super_readVersion_").append(name).append("(_").append(name)
                .append(" thisObject, java.io.ObjectInput input, long readSerialVersionUID, boolean passUpTheHierarchy, ")
                .append("boolean superDone)").append(io).append(" {\n")
                .append(superVersion ? "        return super.readVersion(thisObject, input, readSerialVersionUID, passUpTheHierarchy, superDone);\n"
                        : "        throw new java.io.InvalidClassException(CLASSNAME, \"No superclass reader for externalizationVersionUID=\" + readSerialVersionUID);\n")
                .append("    }\n\n")
                .append("    boolean readOldVersion(java.io.ObjectInput input, long readSerialVersionUID, boolean passUpTheHierarchy, ")
                .append("boolean superDone)").append(io).append(" {\n")
                .append("        throw new java.io.InvalidClassException(CLASSNAME, \"Local class not compatible: stream classdesc ")
                .append("externalizationVersionUID=\" + readSerialVersionUID + \" local class externalizationVersionUID=\" + ")
                .append("EXTERNALIZATION_VERSION_UID);\n    }\n").append(reader);
    }

    /** The columns of the persistent fields, for the datastore's writeExternal/readExternal. */
    private void store(StringBuilder b, Map<String, Prop> fields, boolean superStore) {
        String ex = " throws java.sql.SQLException, wt.pom.DatastoreException";
        StringBuilder w = new StringBuilder(), r = new StringBuilder();
        for (Map.Entry<String, Prop> f : fields.entrySet()) {
            Prop p = f.getValue();
            if (!p.persistent)
                continue;
            String col = f.getKey(), t = p.type;
            String kind = t.equals("java.lang.String") ? "String" : t.equals("int") ? "Int" : t.equals("long") ? "Long"
                    : t.equals("boolean") ? "Boolean" : t.equals("java.lang.Boolean") ? "BooleanObject"
                    : t.equals("java.sql.Timestamp") ? "Timestamp" : null;
            if (kind != null) {
                w.append("        output.set").append(kind).append("(\"").append(col).append("\", ").append(col).append(");\n");
                r.append("        ").append(col).append(" = input.get").append(kind).append("(\"").append(col).append("\");\n");
            } else {
                String box = p.primitive ? boxed(t) : t;
                w.append("        output.writeObject(\"").append(col).append("\", ").append(col).append(", ")
                        .append(box.replaceAll("<.*", "")).append(".class, true);\n");
                r.append("        ").append(col).append(" = (").append(box).append(") input.readObject(\"").append(col)
                        .append("\", ").append(col).append(", ").append(box.replaceAll("<.*", "")).append(".class, true);\n");
            }
        }
        String sup = superStore ? "        super.writeExternal(output);\n" : "";
        b.append("\n    public void writeExternal(wt.pds.PersistentStoreIfc output)").append(ex).append(" {\n").append(sup)
                .append(w).append("    }\n\n    public void readExternal(wt.pds.PersistentRetrieveIfc input)").append(ex)
                .append(" {\n").append(sup.replace("writeExternal(output)", "readExternal(input)")).append(r).append("    }\n");
    }

    private static String boxed(String primitive) {
        return primitive.equals("int") ? "Integer" : primitive.equals("char") ? "Character" : cap(primitive);
    }

    /** The enumerated-type boilerplate: the value set read from the XRB resource, and the toX/getXSet/getXDefault lookups. */
    private String enumerated(StringBuilder b, TypeElement x, String name) {
        String pkg = processingEnv.getElementUtils().getPackageOf(x).getQualifiedName().toString();
        TypeMirror sup = type(find(x, META + "GenAsEnumeratedType"), "superClass");
        b.append("public abstract class _").append(name).append(" extends ")
                .append(sup != null ? sup.toString() : "wt.fc.EnumeratedType").append(" {\n")
                .append("    static final long serialVersionUID = 1;\n")
                .append("    static final String RESOURCE = \"").append(resource(x)).append("\";\n")
                .append("    static final String CLASSNAME = ").append(name).append(".class.getName();\n")
                .append("    static final String CLASS_RESOURCE = \"").append(pkg).append('.').append(name).append("RB\";\n")
                .append("    private static volatile wt.fc.EnumeratedType[] valueSet;\n")
                .append("    static java.util.Hashtable localeSets = new java.util.Hashtable();\n\n")
                .append("    static wt.fc.EnumeratedType[] _valueSet() {\n        if (valueSet == null)\n")
                .append("            synchronized (_").append(name).append(".class) {\n                if (valueSet == null)\n")
                .append("                    try {\n                        valueSet = initializeLocaleSet(null);\n")
                .append("                    } catch (Throwable t) {\n                        throw new ExceptionInInitializerError(t);\n")
                .append("                    }\n            }\n        return valueSet;\n    }\n\n")
                .append("    public static $X new$X(int friendship) throws IllegalAccessException {\n")
                .append("        validateFriendship(friendship);\n        return new $X();\n    }\n\n")
                .append("    public static $X to$X(String value) throws wt.util.WTInvalidParameterException {\n")
                .append("        return ($X) toEnumeratedType(value, _valueSet());\n    }\n\n")
                .append("    public static $X get$XDefault() {\n        return ($X) defaultEnumeratedType(_valueSet());\n    }\n\n")
                .append("    public static $X[] get$XSet() {\n        $X[] values = new $X[_valueSet().length];\n")
                .append("        System.arraycopy(valueSet, 0, values, 0, valueSet.length);\n        return values;\n    }\n\n")
                .append("    public wt.fc.EnumeratedType[] getValueSet() {\n        return get$XSet();\n    }\n\n")
                .append("    protected wt.fc.EnumeratedType[] valueSet() {\n        return _valueSet();\n    }\n\n")
                .append("    protected wt.fc.EnumeratedType[] getLocaleSet(java.util.Locale locale) {\n")
                .append("        wt.fc.EnumeratedType[] types = (wt.fc.EnumeratedType[]) localeSets.get(locale);\n        if (types == null) {\n")
                .append("            try {\n                types = initializeLocaleSet(locale);\n            } catch (Throwable t) {\n")
                .append("                throw new ExceptionInInitializerError(t);\n")
                .append("            }\n            localeSets.put(locale, types);\n        }\n        return types;\n    }\n\n")
                .append("    static wt.fc.EnumeratedType[] initializeLocaleSet(java.util.Locale locale) throws Throwable {\n")
                .append("        java.lang.reflect.Method factory = $X.class.getMethod(\"new$X\", new Class[] { Integer.TYPE });\n")
                .append("        return instantiateSet(factory, CLASS_RESOURCE, locale);\n    }\n}\n");
        return b.toString().replace("$X", name);
    }

    private void write(TypeElement x, String source) {
        String pkg = processingEnv.getElementUtils().getPackageOf(x).getQualifiedName().toString();
        try (Writer w = processingEnv.getFiler().createSourceFile(pkg + "._" + x.getSimpleName(), x).openWriter()) {
            w.write(source);
        } catch (IOException e) {
            processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR, "cannot write _" + x.getSimpleName() + ": " + e, x);
        }
    }
}
