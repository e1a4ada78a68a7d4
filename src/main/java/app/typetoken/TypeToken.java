/*
 * Captures a full generic type at runtime. The no-argument constructor reads the type argument
 * from an anonymous subclass's generic superclass, and the other constructor takes a Type
 * directly; both canonicalize it through Gson's $Gson$Types, derive the raw class and cache the
 * hash.
 */
package app.typetoken;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Objects;

/**
 * {@code TypeToken<T>}在被初始化或继承后，依赖运行时的泛型信息来检索实际类型参数化。
 *
 * <p>因此，它们的实际使用需要创建一个匿名子类。
 *
 * <p>为了创建一个泛型类型标记，例如List<String>，实例化一个{@code new TypeToken<List<String>>() {}}实例。
 */
public class TypeToken<T> {

    public final Class<? super T> rawType;
    public final int hash;
    public final Type runtimeType;

    public TypeToken() {
        Type superclass = getClass().getGenericSuperclass();

        // 没有类型参数时，超类不是ParameterizedType
        if (superclass instanceof Class<?>)
            throw new RuntimeException("Missing type parameter.");

        // Only the direct superclass is read, e.g. new TypeToken<List<String>>() {} yields
        // List<String> with raw type List.
        this.runtimeType = $Gson$Types.canonicalize(((ParameterizedType) superclass).getActualTypeArguments()[0]);
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.runtimeType);
        this.hash = this.runtimeType.hashCode();
    }

    @Override
    public final boolean equals(Object o) {
        // Canonical types compare structurally, so two separately created tokens for the same type
        // are equal and share a hash.
        return o instanceof TypeToken && $Gson$Types.equals(runtimeType, ((TypeToken<?>) o).runtimeType);
    }

    @Override
    public final int hashCode() {return hash;}

    @Override
    public final String toString() {return $Gson$Types.typeToString(this.runtimeType);}

    public TypeToken(Type type) {
        Objects.requireNonNull(type);
        this.runtimeType = $Gson$Types.canonicalize(type);
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.runtimeType);
        this.hash = this.runtimeType.hashCode();
    }
}
