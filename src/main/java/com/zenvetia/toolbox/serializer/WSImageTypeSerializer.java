package com.zenvetia.toolbox.serializer;

import com.google.gson.InstanceCreator;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

/**
 * Writes an enum as its ordinal number, so reordering the enum constants changes the JSON that
 * gets produced.
 */
public class WSImageTypeSerializer<T extends Enum<T>> implements
		JsonSerializer<T>, JsonDeserializer<T>, InstanceCreator<Enum<?>> {

	/**
	 * Serializes object that extends from enum
	 *
	 * @param src
	 *            the object that needs to be converted to Json.
	 * @param typeOfSrc
	 *            the actual type (fully genericized version) of the source
	 *            object.
	 * @param context
	 *            Context for serialization.
	 */
	public JsonElement serialize(T src, Type typeOfSrc,
			JsonSerializationContext context) {

		// The value is the constant's declaration position, not its name.
		return new JsonPrimitive(src.ordinal());
	}

	/**
	 * Deserialization is not supported
	 */
	public T deserialize(JsonElement json, Type classOfT,
			JsonDeserializationContext context) throws JsonParseException {

		// Always returns null, whatever the JSON holds.
		return null;
	}

	/**
	 * Returns the enum's first declared constant, looked up through its static values() method.
	 */
	@SuppressWarnings("unchecked")
	public Enum<?> createInstance(Type type) {

		Class<Enum<?>> enumForType = (Class<Enum<?>>) type;

		// try to get the values method
		// if enum does not have one, the error will be thrown
		try {
			Method getObjectMethod = enumForType.getMethod("values",
					new Class[] {});
			Enum<?>[] enums = (Enum<?>[]) getObjectMethod.invoke(null);

			// An enum with no constants makes this index throw ArrayIndexOutOfBoundsException.
			return enums[0];

		} catch (NoSuchMethodException e) {
			// Reflection failures are rethrown unchecked, so Gson sees them as runtime errors.
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		}
	}

	public String toString() {
		return EnumSerializer.class.getSimpleName();
	}

}
