/*
 * Declares JSON serialization of any object and generic deserialization into a given class.
 */
package me.torrenor.mobileedu.handler.interfaces;

public interface IJsonHandler {

    String toJson(Object src);

    <T> T fromJson(String json, Class<T> classOfT);

}
