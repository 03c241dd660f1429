/*
 * Holds a generic type canonicalised by TypeUtils, together with its raw class and a hash cached
 * at construction. Equality and toString delegate to TypeUtils on the stored type.
 */
package reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import types.TypeUtils;

public class TypeToken<T> {

    final Type type;
    final Class<? super T> rawType;
    final int hash;

    /**
     * Used through an anonymous subclass such as new TypeToken<List<String>>() {}, whose generic
     * superclass supplies the type argument; a subclass with no type argument fails with "Missing
     * type parameter."
     */
    protected TypeToken() {
        Type superType = getClass().getGenericSuperclass();
        if (superType instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        type = TypeUtils.canonicalize(((ParameterizedType) superType)
                .getActualTypeArguments()[0]);
        rawType = (Class<? super T>) TypeUtils.getRawType(type);
        hash = type.hashCode();
    }

    TypeToken(Type type) {
        // of and ofType both come through here; ofType types the token as Object because the
        // static type is unknown.
        if (type == null) throw new NullPointerException();
        this.type = TypeUtils.canonicalize(type);
        this.rawType = (Class<? super T>) TypeUtils.getRawType(this.type);
        this.hash = this.type.hashCode();
    }

    public static <T> TypeToken<T> of(Class<T> type) {
        return new TypeToken<T>(type);
    }

    public static TypeToken<?> ofType(Type type) {
        return new TypeToken<Object>(type);
    }

    public final Class<? super T> getRawType() {
        return rawType;
    }

    public final Type getType() {
        return type;
    }

    @Override
    public final boolean equals(Object o) {
        return o instanceof TypeToken
                && TypeUtils.typesEqual(this.type, ((TypeToken<?>) o).type);
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }

    @Override
    public final String toString() {
        return TypeUtils.typeToString(type);
    } 
    
}
