package unnamed;

import kotlin.jvm.internal.FunctionBase;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.ReflectionFactory;
import kotlin.reflect.KClass;
import kotlin.reflect.KDeclarationContainer;
import kotlin.reflect.KFunction;

public class ReflectionHelper {

    public static final ReflectionFactory kotlin;

    // Use the full reflection factory when it is on the class path, else the basic one.
    static {
        ReflectionFactory factoryImpl = null;
        try {
            // Any of the caught failures, including a loaded class that is not a ReflectionFactory,
            // leaves factoryImpl null and selects the fallback below.
            factoryImpl = (ReflectionFactory) Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
        }
        catch (ClassCastException ignore) {
        }
        catch (ClassNotFoundException ignore) {
        }
        catch (InstantiationException ignore) {
        }
        catch (IllegalAccessException ignore) {
        }

        kotlin = factoryImpl != null ? factoryImpl : new ReflectionFactory();
    }

    public static KClass getKotlinClass(Class c) {
        return kotlin.getOrCreateKotlinClass(c);
    }

    public static KDeclarationContainer getKotlinPackage(Class c) {
        return kotlin.getOrCreateKotlinPackage(c, "");
    }

    public static String renderType(FunctionBase type) {
        return kotlin.renderLambdaToString(type);
    }

    /**
     * Returns its own argument, so the result is the same object that was passed to kotlin.function.
     */
    public static KFunction registerFunctionReference(FunctionReference r) {
        kotlin.function(r);
        return r;
    }
}
