/*
 * Lightweight class reference over a java.lang.Class, for use when full Kotlin reflection is
 * absent. It builds Kotlin-style qualified and simple names, gives arrays of primitives typed
 * names and gives every other array the plain Array name. Instance checks on Function0 to
 * Function22 go through an arity table instead of Class.isInstance. equals and hashCode both work
 * on CursorUtil.toJavaObjectType of the wrapped class, which keeps the two consistent.
 */
package unnamed;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.*;
import kotlin.jvm.internal.ClassReference;
import java.util.Map;

public final class KClassImpl implements KClassProvider {
    /**
     * Maps each of Function0 through Function22 to its arity, 0 through 22. It is built once in
     * the static block and shared by every instance.
     */
    public static final Map<Class<? extends Object>, Integer> indexByKClass;
    public final Class jClass;

    static {
        Iterable listListOf = CollectionsKt.listOf(new Class[]{Function0.class, Function1.class, Function2.class, Function3.class, Function4.class, Function5.class, Function6.class, Function7.class, Function8.class, Function9.class, Function10.class, Function11.class, Function12.class, Function13.class, Function14.class, Function15.class, Function16.class, Function17.class, Function18.class, Function19.class, Function20.class, Function21.class, Function22.class});
        ArrayList arrayList = new ArrayList(IterablesKt.collectionSizeOrDefault(listListOf, 10));
        int i = 0;
        for (Object obj : listListOf) {
            int i2 = i + 1;
            // Guards the running index against int overflow; with 23 entries it never goes
            // negative.
            if (i < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            arrayList.add(new Pair((Class) obj, Integer.valueOf(i)));
            i = i2;
        }
        indexByKClass = MapsKt.toMap(arrayList);
    }

    public KClassImpl(Class cls) {
        this.jClass = cls;
    }

    public final Class getJClass() {
        return this.jClass;
    }

    public final String getQualifiedName() {
        Class cls = this.jClass;
        // Anonymous and local classes have no qualified name, so null is returned.
        if (cls.isAnonymousClass() || cls.isLocalClass()) {
            return null;
        }
        if (!cls.isArray()) {
            String strMapJavaClassName = ClassReference.Companion.getClassQualifiedName(cls);
            // Falls back to the Java canonical name when the library has no Kotlin name for the
            // class.
            return strMapJavaClassName == null ? cls.getCanonicalName() : strMapJavaClassName;
        }
        Class<?> componentType = cls.getComponentType();
        // Arrays of objects all report kotlin.Array whatever their element type. Only primitive
        // arrays get a typed name: for int[], the library's name for int followed by "Array".
        if (!componentType.isPrimitive()) {
            return "kotlin.Array";
        }
        String strMapJavaClassName2 = ClassReference.Companion.getClassQualifiedName(componentType);
        if (strMapJavaClassName2 != null) {
            return strMapJavaClassName2 + "Array";
        }
        return "kotlin.Array";
    }

    public final String getSimpleName() {
        Class cls = this.jClass;
        if (cls.isAnonymousClass()) {
            return null;
        }
        // The simple name of a local class can begin with the enclosing method or constructor name
        // followed by '$'. The text after that prefix is returned, or the whole name if the prefix
        // is absent.
        if (cls.isLocalClass()) {
            String simpleName = cls.getSimpleName();
            Method enclosingMethod = cls.getEnclosingMethod();
            if (enclosingMethod != null) {
                return StringUtils.substringAfter(simpleName, enclosingMethod.getName() + '$', simpleName);
            }
            Constructor<?> enclosingConstructor = cls.getEnclosingConstructor();
            if (enclosingConstructor != null) {
                return StringUtils.substringAfter(simpleName, enclosingConstructor.getName() + '$', simpleName);
            }
            // With no enclosing member known, the part after the first '$' is kept; for example
            // "a$Foo" becomes "Foo", and a name with no '$' is returned as is.
            int iIndexOfChar = StringUtils.indexOfChar(simpleName, '$', 0, 6);
            return iIndexOfChar == -1 ? simpleName : simpleName.substring(iIndexOfChar + 1, simpleName.length());
        }
        if (!cls.isArray()) {
            String strMapJavaClassSimpleName = ClassReference.Companion.getClassSimpleName(cls);
            return strMapJavaClassSimpleName == null ? cls.getSimpleName() : strMapJavaClassSimpleName;
        }
        Class<?> componentType = cls.getComponentType();
        if (!componentType.isPrimitive()) {
            return "Array";
        }
        String strMapJavaClassSimpleName2 = ClassReference.Companion.getClassSimpleName(componentType);
        if (strMapJavaClassSimpleName2 != null) {
            return strMapJavaClassSimpleName2 + "Array";
        }
        return "Array";
    }

    public final boolean isInstance(Object value) {
        Class cls = this.jClass;
        Map<Class<? extends Object>, Integer> map = indexByKClass;
        Integer num = map.get(cls);
        // Function interfaces are checked by arity through CursorUtil instead of by
        // Class.isInstance.
        if (num != null) {
            return CursorUtil.isInstanceOfPrimitive(num.intValue(), value);
        }
        // A primitive class is swapped for its object type, because Class.isInstance on a
        // primitive class returns false for every value.
        if (cls.isPrimitive()) {
            cls = CursorUtil.toJavaObjectType(ReflectionProvider.createKClass(cls));
        }
        return cls.isInstance(value);
    }

    @Override
    public final boolean equals(Object other) {
        // Both sides go through toJavaObjectType before comparing, matching the value that
        // hashCode hashes.
        return (other instanceof KClassImpl) && CursorUtil.toJavaObjectType(this).equals(CursorUtil.toJavaObjectType((KClassImpl) other));
    }

    @Override
    public final int hashCode() {
        return CursorUtil.toJavaObjectType(this).hashCode();
    }

    @Override
    public final String toString() {
        // The suffix marks this as the reduced, reflection-free representation.
        return this.jClass.toString() + " (Kotlin reflection is not available)";
    }
}
