package unnamed;

import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.internal.TypeIntrinsics;
import kotlin.reflect.KClass;

/** Column lookups of Room's generated read code. */
public final class CursorUtil {
    private CursorUtil() {
    }

    public static int getColumnIndexOrThrow(SQLiteStatement statement, String name) {
        return SQLiteStatementUtil.getColumnIndexOrThrow(statement, name);
    }

    /** Forwards to TypeIntrinsics.isFunctionOfArity(value, arity). */
    public static boolean isInstanceOfPrimitive(int arity, Object value) {
        return TypeIntrinsics.isFunctionOfArity(value, arity);
    }

    /** Forwards to JvmClassMappingKt.getJavaObjectType(kClass). */
    public static Class toJavaObjectType(KClass kClass) {
        return JvmClassMappingKt.getJavaObjectType(kClass);
    }

    /** Forwards to JvmClassMappingKt.getJavaObjectType for the wrapped class. */
    public static Class toJavaObjectType(KClassImpl kClass) {
        return JvmClassMappingKt.getJavaObjectType(JvmClassMappingKt.getKotlinClass(kClass.jClass));
    }
}
