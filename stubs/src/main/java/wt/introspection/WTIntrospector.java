// Stand-in for the platform's class introspection: answers from the Java classes by reflection (and their runtime generation annotations).
package wt.introspection;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import wt.fc.Persistable;

public final class WTIntrospector {

    private static final Map<Class, ClassInfo> infos = new ConcurrentHashMap<>();
    private static List<Class> projectClasses;

    private WTIntrospector() {
    }

    public static ClassInfo getClassInfo(String classname) throws WTIntrospectionException {
        return getClassInfo(load(classname));
    }

    public static ClassInfo getClassInfo(Class c) throws WTIntrospectionException {
        ClassInfo info = infos.get(c);
        if (info == null) {
            info = roleAnnotation(c) != null || hasRoleConstants(c) ? linkInfo(c) : new ClassInfo(c);
            infos.put(c, info);
        }
        return info;
    }

    public static LinkInfo getLinkInfo(String classname) throws WTIntrospectionException {
        return getLinkInfo(load(classname));
    }

    public static LinkInfo getLinkInfo(Class c) throws WTIntrospectionException {
        ClassInfo info = getClassInfo(c);
        if (!(info instanceof LinkInfo)) {
            info = linkInfo(c);
            infos.put(c, info);
        }
        return (LinkInfo) info;
    }

    private static Class load(String classname) throws WTIntrospectionException {
        try {
            return Class.forName(classname);
        } catch (ClassNotFoundException | LinkageError e) {
            throw new WTIntrospectionException(e);
        }
    }

    /** The runtime generation annotation (GenAs...) nearest up the hierarchy, or null. */
    static Annotation generation(Class c, String kind) {
        for (Class k = c; k != null; k = k.getSuperclass()) {
            for (Annotation a : k.getDeclaredAnnotations()) {
                if (kind == null ? a.annotationType().getSimpleName().startsWith("GenAs")
                        : a.annotationType().getSimpleName().equals(kind)) {
                    return a;
                }
            }
        }
        return null;
    }

    static Object value(Annotation a, String member) {
        try {
            Method m = a.annotationType().getMethod(member);
            return m.invoke(a);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private static Annotation roleAnnotation(Class c) {
        Annotation a = generation(c, "GenAsBinaryLink");
        return a != null && !"".equals(value((Annotation) value(a, "roleA"), "name")) ? a : null;
    }

    /** The role names a link class declares as "..._ROLE" constants, superclasses first. */
    private static List<String> roleConstants(Class c) {
        List<String> names = new ArrayList<>();
        if (c == null) {
            return names;
        }
        List<String> inherited = roleConstants(c.getSuperclass());
        for (Field f : c.getDeclaredFields()) {
            if (f.getName().endsWith("_ROLE") && f.getType() == String.class && Modifier.isStatic(f.getModifiers())
                    && !f.getName().startsWith("ROLE_")) {
                try {
                    f.setAccessible(true);
                    String name = (String) f.get(null);
                    if (!names.contains(name)) {
                        names.add(name);
                    }
                } catch (ReflectiveOperationException | RuntimeException e) {
                    // not readable: not a role constant
                }
            }
        }
        // a link class naming both its roles renames the roles it inherits
        if (names.size() < 2) {
            for (String name : names) {
                if (!inherited.contains(name)) {
                    inherited.add(name);
                }
            }
            return inherited;
        }
        return names;
    }

    private static boolean hasRoleConstants(Class c) {
        return wt.fc.BinaryLink.class.isAssignableFrom(c) && roleConstants(c).size() >= 2;
    }

    private static LinkInfo linkInfo(Class c) {
        Annotation a = roleAnnotation(c);
        if (a != null) {
            Annotation ra = (Annotation) value(a, "roleA");
            Annotation rb = (Annotation) value(a, "roleB");
            return new LinkInfo(c, role(c, (String) value(ra, "name"), (Class) value(ra, "type")),
                    role(c, (String) value(rb, "name"), (Class) value(rb, "type")));
        }
        List<String> names = roleConstants(c);
        if (names.size() >= 2) {
            return new LinkInfo(c, role(c, names.get(0), null), role(c, names.get(1), null));
        }
        return new LinkInfo(c, new RoleDescriptor("roleAObject", Persistable.class),
                new RoleDescriptor("roleBObject", Persistable.class));
    }

    static RoleDescriptor role(Class c, String name, Class type) {
        if (type == null || type == Object.class) {
            type = ClassInfo.getterType(c, name);
        }
        return new RoleDescriptor(name, type == null ? Persistable.class : type);
    }

    /** Every class under wt/ and com/ptc/ on the class path, loaded without initializing. */
    static synchronized List<Class> projectClasses() {
        if (projectClasses == null) {
            List<String> names = new ArrayList<>();
            List<File> path = new ArrayList<>();
            for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
                path.add(new File(entry));
            }
            for (int i = 0; i < path.size(); i++) {
                File f = path.get(i);
                try {
                    if (f.isDirectory()) {
                        try (Stream<Path> files = Files.walk(f.toPath())) {
                            files.forEach(p -> names.add(f.toPath().relativize(p).toString().replace(File.separatorChar, '/')));
                        }
                    } else if (f.isFile()) {
                        try (JarFile jar = new JarFile(f)) {
                            for (Enumeration<java.util.jar.JarEntry> e = jar.entries(); e.hasMoreElements();) {
                                names.add(e.nextElement().getName());
                            }
                            // A manifest-only jar (as test runners use) lists the real class path.
                            String more = jar.getManifest() == null ? null
                                    : jar.getManifest().getMainAttributes().getValue("Class-Path");
                            for (String u : more == null ? new String[0] : more.trim().split("\\s+")) {
                                File listed = u.isEmpty() ? null : new File(f.toURI().resolve(u));
                                if (listed != null && !path.contains(listed)) {
                                    path.add(listed);
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    // an unreadable entry holds no classes for us
                }
            }
            List<Class> classes = new ArrayList<>();
            for (String n : names) {
                if ((n.startsWith("wt/") || n.startsWith("com/ptc/")) && n.endsWith(".class") && n.indexOf('$') < 0) {
                    try {
                        classes.add(Class.forName(n.substring(0, n.length() - 6).replace('/', '.'), false,
                                WTIntrospector.class.getClassLoader()));
                    } catch (ClassNotFoundException | LinkageError e) {
                        // not loadable here
                    }
                }
            }
            projectClasses = classes;
        }
        return projectClasses;
    }
}
