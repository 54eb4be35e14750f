// Stand-in for DataFixerUpper's DynamicOps: turns a format's values into a plain Java tree and back.
// The plain tree is what every Codec reads and writes: Number, String, Boolean, List<Object>, Map<String, Object>.
package com.mojang.serialization;

public interface DynamicOps<T> {
    T fromJava(Object plain);

    Object toJava(T value);
}
