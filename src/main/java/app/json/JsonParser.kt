/*
 * Converts objects to and from JSON text by reading and writing each class's declared fields
 * through reflection, using the Label annotation's value as the key when present. toJson writes
 * strings, numbers and booleans directly and lists as arrays. It serializes other values by
 * recursing and re-parsing the result as a nested object. fromJsonObject builds an instance
 * through the zero-arg constructor and fills fields by their declared type, recursing for nested
 * objects and list elements, and fromJsonList applies it to each element of an array. Failures on
 * a single field or item are logged and skipped, so a result can be partial instead of failing
 * outright.
 */
package app.json

import com.appnext.core.gen.GenApp
import app.annotation.Label
import app.common.AppLogger
import java.lang.reflect.ParameterizedType
import org.json.JSONArray
import org.json.JSONObject

object JsonParser {
    /**
     * Any failure outside the per-field handler makes the whole result "{}".
     */
    fun toJson(obj: Any): String {
        return try {
            val json = JSONObject()
            // Only the class's own declared fields are read, so inherited fields are not written.
            obj::class.java.declaredFields.forEach { field ->
                try {
                    // Private fields need this; otherwise field.get throws and the field is logged
                    // and left out.
                    field.isAccessible = true
                    val label = field.getAnnotation(Label::class.java)?.value ?: field.name
                    val value = field.get(obj)
                    when (value) {
                        is List<*> -> {
                            val array = JSONArray()
                            value.forEach { item ->
                                try {
                                    when {
                                        item == null -> array.put(null)
                                        // Other items are serialized recursively and parsed back,
                                        // so they nest as JSON objects instead of quoted strings.
                                        item.isPrimitiveLike() -> array.put(item)
                                        else -> array.put(JSONObject(toJson(item)))
                                    }
                                } catch (e: Exception) {
                                    AppLogger.logError("JsonParser", "toJson:: Error parsing list item: ${item?.javaClass}")
                                }
                            }
                            json.put(label, array)
                        }
                        null -> json.put(label, null)
                        else -> when {
                            value.isPrimitiveLike() -> json.put(label, value)
                            else -> json.put(label, JSONObject(toJson(value)))
                        }
                    }
                } catch (e: Exception) {
                    AppLogger.logError("JsonParser", "toJson:: Error parsing field: ${field.name}")
                }
            }
            json.toString()
        } catch (e: Exception) {
            "{}"
        }
    }

    /**
     * Malformed JSON still yields a default-constructed instance. A class without a zero-arg
     * constructor throws IllegalStateException.
     */
    fun <T : Any> fromJsonObject(json: String, clazz: Class<T>): T {
        val obj = try { JSONObject(json) } catch (e: Exception) {
            AppLogger.logError("JsonParser", "fromJsonObject:: Error parsing object: ${clazz}")
            return clazz.getDeclaredConstructor().newInstance()
        }
        val instance = try { clazz.getDeclaredConstructor().newInstance() } catch (e: Exception) {
            AppLogger.logError("JsonParser", "fromJsonObject:: Error creating instance: ${clazz}")
            throw IllegalStateException("Class must have zero-arg constructor: ${clazz.name}")
        }

        clazz.declaredFields.forEach { field ->
            try {
                field.isAccessible = true
                // Without an annotation, fall back to the field name, then to its snake_case form
                val label = field.getAnnotation(Label::class.java)?.value
                    ?: if (obj.has(field.name)) field.name else field.name.replace(Regex("([a-z])([A-Z])"), "$1_$2").lowercase()
                // An absent key leaves the constructor's default in place. For example, a field
                // userName with no annotation and no "userName" key is looked up as "user_name".
                if (!obj.has(label)) return@forEach
                val value = obj.opt(label) ?: return@forEach

                when (field.type) {
                    String::class.java -> field.set(instance, value.toString())
                    // Numeric fields parse the value's text, so 42 and "42" both give 42. Text
                    // that fails to parse stores 0 instead of keeping the default: "4.5" gives 0
                    // for an Int field, because toIntOrNull rejects decimals.
                    Int::class.javaPrimitiveType, Int::class.javaObjectType -> field.set(instance, value.toString().toIntOrNull() ?: 0)
                    Long::class.javaPrimitiveType, Long::class.javaObjectType -> field.set(instance, value.toString().toLongOrNull() ?: 0L)
                    // Only the text "true" in any letter case gives true, so a numeric 1 becomes
                    // false.
                    Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> field.set(instance, value.toString().equals("true", ignoreCase = true))
                    Double::class.javaPrimitiveType, Double::class.javaObjectType -> field.set(instance, value.toString().toDoubleOrNull() ?: 0.0)
                    Float::class.javaPrimitiveType, Float::class.javaObjectType -> field.set(instance, value.toString().toFloatOrNull() ?: 0f)
                    else -> {
                        val fieldType = field.type
                        // Nesting applies only when the JSON value is an object and the field type
                        // has a no-arg constructor. The nested object is turned back into a string
                        // for the recursive call.
                        val nestedObj: Any? = if (fieldType.hasNoArgConstructor() && value is JSONObject) {
                            fromJsonObject(value.toString(), fieldType as Class<Any>)
                        } else null

                        if (nestedObj != null) {
                            field.set(instance, nestedObj)
                            return@forEach
                        }

                        // The element type comes from the field's generic declaration. JSONObject
                        // elements are parsed into that type, and other elements are stored as
                        // org.json returned them. A value of any other type leaves the field
                        // unchanged.
                        if (List::class.java.isAssignableFrom(fieldType) && value is JSONArray) {
                            val itemType = (field.genericType as ParameterizedType).actualTypeArguments[0] as Class<Any>
                            val list = mutableListOf<Any>()

                            for (i in 0 until value.length()) {
                                try {
                                    val item = value[i]
                                    val parsedItem = if (item is JSONObject) {
                                        fromJsonObject(item.toString(), itemType)
                                    } else {
                                        item as Any
                                    }
                                    list.add(parsedItem)
                                } catch (e: Exception) {
                                    AppLogger.logError("JsonParser", "fromJsonObject:: Error parsing list item: ${itemType}")
                                }
                            }

                            field.set(instance, list)
                        }
                    }
                }
            } catch (e: Exception) {
                AppLogger.logError("JsonParser", "fromJsonObject:: Error parsing field: ${field.name}")
            }
        }

        return instance
    }

    /**
     * An unparseable array gives an empty list. Elements that are not objects make getJSONObject
     * throw, and they are logged and omitted.
     */
    fun <T : GenApp> fromJsonList(json: String, clazz: Class<T>): List<T> {
        val result = mutableListOf<T>()
        val array = try { JSONArray(json) } catch (e: Exception) {
            AppLogger.logError("JsonParser", "fromJsonList:: Error parsing list: ${clazz}")
            return emptyList()
        }
        for (i in 0 until array.length()) {
            try {
                val obj = array.getJSONObject(i).toString()
                result.add(fromJsonObject(obj, clazz))
            } catch (e: Exception) {
                AppLogger.logError("JsonParser", "fromJsonList:: Error parsing list item: ${clazz}")
            }
        }
        return result
    }

    private fun Any.isPrimitiveLike(): Boolean {
        // Only these six types are written as plain values. Anything else, for example a Short or
        // a Map, is serialized field by field through toJson.
        return this is String || this is Int || this is Long || this is Boolean || this is Double || this is Float
    }

    private fun Class<*>.hasNoArgConstructor(): Boolean {
        return try {
            // getDeclaredConstructor also finds a private no-arg constructor, so the check does
            // not depend on its visibility.
            this.getDeclaredConstructor()
            true
        } catch (e: Exception) {
            false
        }
    }
}
