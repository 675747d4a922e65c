package unnamed;

public class ReflectionHelper {

    public static final b10 kotlin;

    // Use the full reflection factory when it is on the class path, else the basic one.
    static {
        b10 factoryImpl = null;
        try {
            // Any of the caught failures, including a loaded class that is not a b10, leaves
            // factoryImpl null and selects the fallback below.
            factoryImpl = (b10) Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
        }
        catch (ClassCastException ignore) {
        }
        catch (ClassNotFoundException ignore) {
        }
        catch (InstantiationException ignore) {
        }
        catch (IllegalAccessException ignore) {
        }

        kotlin = factoryImpl != null ? factoryImpl : new b10();
    }

    public static n10 getKotlinClass(Class c) {
        return kotlin.a(c);
    }

    public static o10 getKotlinPackage(Class c) {
        return kotlin.a(c, "");
    }

    public static String renderType(r00 type) {
        return kotlin.a(type);
    }

    /**
     * Returns its own argument, so the result is the same object that was passed to kotlin.a.
     */
    public static r10 registerFunctionReference(s00 r) {
        kotlin.a(r);
        return r;
    }
}
