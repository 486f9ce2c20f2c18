/*
 * Moves values between maps and objects by reflection, reads and writes dotted property paths,
 * converts values to a requested type, deep-copies objects and merges nested maps. Many methods
 * take field specs of the form "source:target" or just "name" and split them the same way before
 * looking the names up through ClassUtil. Writes into object fields go through updateFieldValue,
 * which first sets the value as given and only converts it with SmallTool when the reflective set
 * refuses it. CallBack hooks let a caller veto single items or fields, and objToMap keeps
 * per-thread state so that cyclic object graphs end. Most failures are printed and swallowed,
 * leaving a count, null or false as the result.
 */
package com.java.comn.util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * All members are static; callers use the methods directly and supply a CallBack subclass when
 * they need per-field control.
 */
public final class ObjUtil
{
    /** Objects that objToMap is expanding on this thread, to stop at back references */
    private static final ThreadLocal<Map<Object, Object>> EXPANDING_OBJS = ThreadLocal.withInitial(IdentityHashMap::new);

    /**
     * Same as the four-argument form with no CallBack, so every listed field present in the map is
     * written.
     */
    public static int updateProperties(Map<?, ?> source, Object target, String... updateFields)
    {
        return updateProperties(source, target, null, updateFields);
    }

    /**
     * Writes map entries into fields of target and returns how many writes updateFieldValue
     * reported as done. A spec "user_name:userName" reads key "user_name" and writes field
     * "userName"; a spec "age" uses "age" for both. A listed field that is missing from target is
     * not counted, because updateFieldValue returns false for a null field.
     */
    public static int updateProperties(Map<?, ?> source, Object target, CallBack callBack, String... updateFields)
    {
        // Nothing to read from or write into, so no field counts as updated.
        if (source == null || target == null)
        {
            return 0;
        }

        // With no field specs nothing is copied; this overload never falls back to copying every
        // key.
        if (updateFields == null || updateFields.length == 0)
        {
            return 0;
        }

        int updateSucceedCount = 0;
        try
        {
            String updateField = null;
            String[] updateFieldArr = null;
            String sourceFieldName = null;
            String targetFieldName = null;
            Object obj = null;
            Field targetField = null;
            Class<?> targetClass = target.getClass();
            for (int i = 0; i < updateFields.length; i++)
            {
                // Each field has its own try so that one failing field is printed and the loop
                // goes on with the next.
                try
                {
                    updateField = updateFields[i];
                    if (updateField == null)
                    {
                        continue;
                    }
                    // Only the first two parts are used, so "a:b:c" maps a to b; a spec without a
                    // colon yields one part and the same name on both sides.
                    updateFieldArr = updateField.split(":");
                    if (updateFieldArr.length >= 2)
                    {
                        sourceFieldName = updateFieldArr[0];
                        targetFieldName = updateFieldArr[1];
                    }
                    else
                    {
                        sourceFieldName = updateFieldArr[0];
                        targetFieldName = updateFieldArr[0];
                    }
                    // Only keys that are present are copied; a key that is present with a null
                    // value still overwrites the field with null, while an absent key leaves the
                    // field as it was.
                    if (!source.containsKey(sourceFieldName))
                    {
                        continue;
                    }
                    obj = source.get(sourceFieldName);
                    // The result is not checked here; a null field makes updateFieldValue return
                    // false, so the spec is simply not counted.
                    targetField = ClassUtil.getField(targetClass, targetFieldName);
                    if (callBack == null)
                    {
                        if (updateFieldValue(targetField, target, obj))
                        {
                            updateSucceedCount++;
                        }
                        continue;
                    }

                    // The callback may veto this one field; excFieldEnd below still runs for it
                    // either way.
                    if (callBack.excFieldStart(sourceFieldName, targetFieldName, source, target))
                    {
                        if (updateFieldValue(targetField, target, obj))
                        {
                            updateSucceedCount++;
                        }
                    }
                    callBack.excFieldEnd(sourceFieldName, targetFieldName, source, target);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return updateSucceedCount;
    }

    public static int updateProperties(Object source, Object target, String... updateFields)
    {
        return updateProperties(source, target, null, updateFields);
    }

    /**
     * Object-to-object variant of the map form above: both the source field and the target field
     * must resolve, and the source value is read straight through Field.get rather than
     * ClassUtil.getFieldValue.
     */
    public static int updateProperties(Object source, Object target, CallBack callBack, String... updateFields)
    {
        if (source == null || target == null)
        {
            return 0;
        }

        if (updateFields == null || updateFields.length == 0)
        {
            return 0;
        }

        int updateSucceedCount = 0;
        try
        {
            String updateField = null;
            Object obj = null;
            String[] updateFieldArr = null;
            String sourceFieldName = null;
            String targetFieldName = null;
            Field sourceField = null;
            Field targetField = null;
            Class<?> sourceClass = source.getClass();
            Class<?> targetClass = target.getClass();
            for (int i = 0; i < updateFields.length; i++)
            {
                try
                {
                    updateField = updateFields[i];
                    if (updateField == null)
                    {
                        continue;
                    }
                    updateFieldArr = updateField.split(":");
                    if (updateFieldArr.length >= 2)
                    {
                        sourceFieldName = updateFieldArr[0];
                        targetFieldName = updateFieldArr[1];
                    }
                    else
                    {
                        sourceFieldName = updateFieldArr[0];
                        targetFieldName = updateFieldArr[0];
                    }
                    // A source field that does not exist skips the spec without calling the
                    // callback.
                    sourceField = ClassUtil.getField(sourceClass, sourceFieldName);
                    if (sourceField == null)
                    {
                        continue;
                    }
                    // Any exception from the reflective read lands in the per-field catch below
                    // and only this spec is lost.
                    obj = sourceField.get(source);
                    targetField = ClassUtil.getField(targetClass, targetFieldName);
                    // Unlike the map form, a missing target field is skipped before the callback
                    // runs, so the callback only ever sees pairs that exist on both sides.
                    if (targetField == null)
                    {
                        continue;
                    }
                    if (callBack == null)
                    {
                        if (updateFieldValue(targetField, target, obj))
                        {
                            updateSucceedCount++;
                        }
                        continue;
                    }

                    if (callBack.excFieldStart(sourceFieldName, targetFieldName, source, target))
                    {
                        if (updateFieldValue(targetField, target, obj))
                        {
                            updateSucceedCount++;
                        }
                    }
                    callBack.excFieldEnd(sourceFieldName, targetFieldName, source, target);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return updateSucceedCount;
    }

    /**
     * Same as the three-argument form with no CallBack.
     */
    public static List<Map<String, Object>> copyPropertiesToListMap(List<?> sourceList, String... copeFields)
    {
        return copyPropertiesToListMap(sourceList, null, copeFields);
    }

    /**
     * Builds one map per non-null element of sourceList by calling copyPropertiesToMap with the
     * same specs and callback. Null elements add nothing, so the result can be shorter than the
     * input and indices need not line up; for [a, null, b] the result holds two maps.
     */
    public static List<Map<String, Object>> copyPropertiesToListMap(List<?> sourceList, CallBack callBack, String... copeFields)
    {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        try
        {
            // Empty or null input yields an empty list, never null.
            if (sourceList == null || copeFields == null || sourceList.size() == 0 || copeFields.length == 0)
            {
                return list;
            }
            Object sourceObj = null;
            Map<String, Object> targetMap = null;
            for (int i = 0; i < sourceList.size(); i++)
            {
                sourceObj = sourceList.get(i);
                // The map is created before the null check, so a null element simply leaves it
                // unused.
                targetMap = new HashMap<String, Object>();
                if (sourceObj == null)
                {
                    continue;
                }
                if (callBack == null)
                {
                    copyPropertiesToMap(sourceObj, targetMap, callBack, copeFields);
                    list.add(targetMap);
                    continue;
                }

                // If excItemStart returns false no field is copied, but excItemEnd still runs and
                // the empty map is still added to the list.
                if (callBack.excItemStart(sourceObj, targetMap))
                {
                    copyPropertiesToMap(sourceObj, targetMap, callBack, copeFields);
                }
                callBack.excItemEnd(sourceObj, targetMap);
                list.add(targetMap);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return list;
    }

    public static Map<String, Object> copyPropertiesToMap(Object source, String... copeFields)
    {
        return copyPropertiesToMap(source, null, null, copeFields);
    }

    /**
     * Fills map, or a new HashMap when map is null, from a map or an object and returns it. The
     * caller's map is changed in place, so entries already in it stay unless a spec overwrites
     * them.
     */
    public static Map<String, Object> copyPropertiesToMap(Object source, Map<String, Object> map, CallBack callBack, String... copeFields)
    {
        map = map != null ? map : new HashMap<String, Object>();
        // The map is still returned, empty or as given, so callers never get null here.
        if (source == null || copeFields == null || copeFields.length == 0)
        {
            return map;
        }

        String sourceFieldName = null;
        String targetFieldName = null;
        String[] copeFieldArr = null;
        // A map source is read by key rather than by field.
        if (source instanceof Map)
        {
            Map<?, ?> sourceMap = (Map<?, ?>) source;
            for (String copeField : copeFields)
            {
                try
                {
                    if (copeField == null)
                    {
                        continue;
                    }
                    copeFieldArr = copeField.split(":");
                    if (copeFieldArr.length >= 2)
                    {
                        sourceFieldName = copeFieldArr[0];
                        targetFieldName = copeFieldArr[1];
                    }
                    else
                    {
                        sourceFieldName = copeFieldArr[0];
                        targetFieldName = copeFieldArr[0];
                    }
                    if (callBack == null)
                    {
                        // get is used, not containsKey, so a listed key missing from the source
                        // still appears in the result with a null value; for specs {"id"} and
                        // source {} the result is {"id": null}.
                        map.put(targetFieldName, sourceMap.get(sourceFieldName));
                        continue;
                    }

                    // A false answer skips only this key; excFieldEnd runs afterwards in both
                    // cases.
                    if (callBack.excFieldStart(sourceFieldName, targetFieldName, source, map))
                    {
                        map.put(targetFieldName, sourceMap.get(sourceFieldName));
                    }
                    callBack.excFieldEnd(sourceFieldName, targetFieldName, source, map);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            return map;
        }

        // Object source: each spec is resolved as a field on the runtime class, and the value is
        // read with ClassUtil.getFieldValue.
        Class<?> clazz = source.getClass();
        Field field = null;
        for (String copeField : copeFields)
        {
            try
            {
                if (copeField == null)
                {
                    continue;
                }
                copeFieldArr = copeField.split(":");
                if (copeFieldArr.length >= 2)
                {
                    sourceFieldName = copeFieldArr[0];
                    targetFieldName = copeFieldArr[1];
                }
                else
                {
                    sourceFieldName = copeFieldArr[0];
                    targetFieldName = copeFieldArr[0];
                }
                field = ClassUtil.getField(clazz, sourceFieldName);
                // A missing source field leaves no key at all, unlike the map branch above, which
                // adds the key with null.
                if (field == null)
                {
                    continue;
                }
                if (callBack == null)
                {
                    map.put(targetFieldName, ClassUtil.getFieldValue(source, field));
                    continue;
                }

                if (callBack.excFieldStart(sourceFieldName, targetFieldName, source, map))
                {
                    map.put(targetFieldName, ClassUtil.getFieldValue(source, field));
                }
                callBack.excFieldEnd(sourceFieldName, targetFieldName, source, map);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Sets one top-level property on a map or an object and reports whether it was written; dotted
     * paths are not followed here, see setPropertyValue for those.
     */
    public static boolean updatePropertyValue(Object target, String property, Object value)
    {
        if (target == null || property == null)
        {
            return false;
        }

        // Any map accepts the value under the string key without a type check, so this branch
        // always reports success.
        if (Map.class.isInstance(target))
        {
            ((Map) target).put(property, value);
            return true;
        }

        Class<?> pClass = target.getClass();
        // Values of types that ClassUtil.isBaseType accepts are not treated as holders of
        // properties.
        if (ClassUtil.isBaseType(pClass))
        {
            return false;
        }

        Field field = ClassUtil.getField(pClass, property);
        if (field == null)
        {
            return false;
        }
        // Type mismatches are handled by updateFieldValue, which may convert the value or fall
        // back to a default.
        return updateFieldValue(field, target, value);
    }

    /**
     * Sets a field and, when the value's type does not fit, converts it for numeric, date, string,
     * boolean and char fields. Returns true once a set has succeeded and false for a null field or
     * target, for field types without a conversion, or when the conversion itself fails.
     */
    public static boolean updateFieldValue(Field targetField, Object target, Object value)
    {
        try
        {
            if (targetField == null || target == null)
            {
                return false;
            }
            // Makes private and protected fields writable; the flag is set on this Field object,
            // which may be shared with later callers.
            if (!targetField.isAccessible())
            {
                targetField.setAccessible(true);
            }
            // Field.set already unboxes and widens for primitive fields, so an Integer into a long
            // field succeeds here, while a Long into an int field, a String into a number field or
            // null into a primitive field throws IllegalArgumentException and goes to the
            // conversion below.
            targetField.set(target, value);
            return true;
        }
        catch (IllegalArgumentException e)
        {
            try
            {
                // Each numeric branch uses 0 as the fallback for a primitive field and null for a
                // wrapper field, because null cannot be stored in a primitive.
                if (targetField.getType() == byte.class || targetField.getType() == Byte.class)
                {
                    Byte defaultValue = targetField.getType() == byte.class ? (byte) 0 : null;
                    // A value that SmallTool.isNumber rejects is not converted at all; the field
                    // receives the fallback instead, so "abc" into an int field stores 0 and into
                    // an Integer field stores null.
                    if (SmallTool.isNumber(value))
                    {
                        targetField.set(target, SmallTool.toByte(value, defaultValue));
                        return true;
                    }
                    else
                    {
                        targetField.set(target, defaultValue);
                        return true;
                    }
                }
                else if (targetField.getType() == short.class || targetField.getType() == Short.class)
                {
                    Short defaultValue = targetField.getType() == short.class ? (short) 0 : null;
                    if (SmallTool.isNumber(value))
                    {
                        targetField.set(target, SmallTool.toShort(value, defaultValue));
                        return true;
                    }
                    else
                    {
                        targetField.set(target, defaultValue);
                        return true;
                    }
                }
                else if (targetField.getType() == int.class || targetField.getType() == Integer.class)
                {
                    Integer defaultValue = targetField.getType() == int.class ? 0 : null;
                    if (SmallTool.isNumber(value))
                    {
                        targetField.set(target, SmallTool.toInteger(value, defaultValue));
                        return true;
                    }
                    else
                    {
                        targetField.set(target, defaultValue);
                        return true;
                    }
                }
                else if (targetField.getType() == long.class || targetField.getType() == Long.class)
                {
                    Long defaultValue = targetField.getType() == long.class ? 0L : null;
                    if (SmallTool.isNumber(value))
                    {
                        targetField.set(target, SmallTool.toLong(value, defaultValue));
                        return true;
                    }
                    else
                    {
                        targetField.set(target, defaultValue);
                        return true;
                    }
                }
                else if (targetField.getType() == float.class || targetField.getType() == Float.class)
                {
                    Float defaultValue = targetField.getType() == float.class ? 0F : null;
                    // Float and double fields test with SmallTool.isDecimal instead of isNumber
                    // before converting.
                    if (SmallTool.isDecimal(value))
                    {
                        targetField.set(target, SmallTool.toFloat(value, defaultValue));
                        return true;
                    }
                    else
                    {
                        targetField.set(target, defaultValue);
                        return true;
                    }
                }
                else if (targetField.getType() == double.class || targetField.getType() == Double.class)
                {
                    Double defaultValue = targetField.getType() == double.class ? 0D : null;
                    if (SmallTool.isDecimal(value))
                    {
                        targetField.set(target, SmallTool.toDouble(value, defaultValue));
                        return true;
                    }
                    else
                    {
                        targetField.set(target, defaultValue);
                        return true;
                    }
                }
                else if (targetField.getType() == Date.class)
                {
                    // Date and String fields have no preset fallback; a value that cannot be
                    // converted becomes whatever SmallTool returns for a null default.
                    targetField.set(target, SmallTool.toDate(value, null));
                    return true;
                }
                else if (targetField.getType() == String.class)
                {
                    targetField.set(target, SmallTool.toString(value, null));
                    return true;
                }
                else if (targetField.getType() == boolean.class || targetField.getType() == Boolean.class)
                {
                    // Boolean values are converted without a pre-check; false is the fallback for
                    // the primitive and null for the wrapper.
                    Boolean defaultValue = targetField.getType() == boolean.class ? false : null;
                    targetField.set(target, SmallTool.toBoolean(value, defaultValue));
                    return true;
                }
                else if (targetField.getType() == char.class || targetField.getType() == Character.class)
                {
                    // The primitive fallback here is the digit character '0', not the zero char
                    // that defaultValueConvert gives for char.class.
                    Character defaultValue = targetField.getType() == char.class ? '0' : null;
                    targetField.set(target, SmallTool.toCharacter(value, defaultValue));
                    return true;
                }
            }
            catch (Exception exception)
            {
                // Field types not listed above fall out of the chain, and the method ends with
                // false.
                exception.printStackTrace();
            }
        }
        catch (NullPointerException e)
        {
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Maps every field that ClassUtil.getFields returns and turns nested objects into nested maps.
     */
    public static Map<String, Object> objAllToMap(Object obj)
    {
        return objToMap(obj, true, true, null);
    }

    /**
     * Maps only the listed fields (with "source:target" renames) but still expands nested objects.
     */
    public static Map<String, Object> objToMap(Object obj, String... fieldNames)
    {
        return objToMap(obj, false, true, null, fieldNames);
    }

    /**
     * Values that objToMap puts into the map as they are instead of expanding: base types, enums,
     * arrays, collections and maps, which have no fields of their own to expand.
     */
    private static boolean isKeptWhole(Object value)
    {
        // Callers check value != null first, since getClass() is called here.
        return ClassUtil.isBaseType(value.getClass()) || ClassUtil.isEnumType(value) || ClassUtil.isArray(value) || value instanceof Collection || value instanceof Map;
    }

    /**
     * Converts obj into a map. With isAllField every field from ClassUtil.getFields is taken and
     * fieldNames only renames some of them; without it only the listed fields are taken. With
     * isExpandChild, nested objects that are not kept whole become maps built by the same call
     * with the same settings and callback, so the callback also sees nested objects and their
     * maps.
     */
    public static Map<String, Object> objToMap(Object obj, boolean isAllField, boolean isExpandChild, CallBack callBack, String... fieldNames)
    {
        if (obj == null)
        {
            return null;
        }
        // An object already being expanded further up, such as a child's parent, gives null.
        if (EXPANDING_OBJS.get().put(obj, obj) != null)
        {
            // Returning here, before the try, skips the finally below, so the entry made by the
            // outer call stays in place until that outer call ends.
            return null;
        }

        Map<String, Object> map = new HashMap<String, Object>();
        try
        {
            Object value = null;
            String updateField = null;
            String[] updateFieldArr = null;
            String sourceFieldName = null;
            String targetFieldName = null;
            if (isAllField)
            {
                Class<?> objClass = obj.getClass();
                // Rename table from source field name to map key; specs that name no existing
                // field have no effect in this branch.
                Map<String, String> fieldNamesMap = new HashMap<String, String>();
                for (int i = 0; fieldNames != null && i < fieldNames.length; i++)
                {
                    updateField = fieldNames[i];
                    if (updateField == null)
                    {
                        continue;
                    }
                    updateFieldArr = updateField.split(":");
                    if (updateFieldArr.length >= 2)
                    {
                        sourceFieldName = updateFieldArr[0];
                        targetFieldName = updateFieldArr[1];
                    }
                    else
                    {
                        sourceFieldName = updateFieldArr[0];
                        targetFieldName = updateFieldArr[0];
                    }
                    fieldNamesMap.put(sourceFieldName, targetFieldName);
                }
                Set<Field> fieldArr = ClassUtil.getFields(objClass, true);
                if (fieldArr == null)
                {
                    // The finally still runs for this return, so obj is cleared from the
                    // per-thread map.
                    return null;
                }
                for (Field field : fieldArr)
                {
                    sourceFieldName = field.getName();
                    targetFieldName = fieldNamesMap.get(field.getName());
                    // A field without a rename, or with an empty rename, keeps its own name as the
                    // key.
                    if (targetFieldName == null || targetFieldName.length() == 0)
                    {
                        targetFieldName = field.getName();
                    }
                    value = ClassUtil.getFieldValue(obj, field);
                    if (callBack == null)
                    {
                        // Values not kept whole become nested maps built with the same
                        // fieldNames, so renames apply at every level.
                        if (isExpandChild && value != null && !isKeptWhole(value))
                        {
                            // A nested value that is already being expanded higher up comes back
                            // as null, so its key maps to null rather than recursing forever.
                            map.put(targetFieldName, objToMap(value, isAllField, isExpandChild, callBack, fieldNames));
                        }
                        else
                        {
                            map.put(targetFieldName, value);
                        }
                        continue;
                    }

                    // With a callback, a vetoed field gets no key at all, while excFieldEnd still
                    // runs for it.
                    if (callBack.excFieldStart(sourceFieldName, targetFieldName, obj, map))
                    {
                        if (isExpandChild && value != null && !isKeptWhole(value))
                        {
                            map.put(targetFieldName, objToMap(value, isAllField, isExpandChild, callBack, fieldNames));
                        }
                        else
                        {
                            map.put(targetFieldName, value);
                        }
                    }
                    callBack.excFieldEnd(sourceFieldName, targetFieldName, obj, map);
                }
            }
            else
            {
                // Only the named fields are read; names that do not resolve to a field are skipped
                // without a key.
                Field field = null;
                Class<?> objClass = obj.getClass();
                for (int i = 0; fieldNames != null && i < fieldNames.length; i++)
                {
                    try
                    {
                        updateField = fieldNames[i];
                        if (updateField == null)
                        {
                            continue;
                        }
                        updateFieldArr = updateField.split(":");
                        if (updateFieldArr.length >= 2)
                        {
                            sourceFieldName = updateFieldArr[0];
                            targetFieldName = updateFieldArr[1];
                        }
                        else
                        {
                            sourceFieldName = updateFieldArr[0];
                            targetFieldName = updateFieldArr[0];
                        }
                        field = ClassUtil.getField(objClass, sourceFieldName);
                        if (field == null)
                        {
                            continue;
                        }
                        value = ClassUtil.getFieldValue(obj, field);
                        if (callBack == null)
                        {
                            if (isExpandChild && value != null && !isKeptWhole(value))
                            {
                                map.put(targetFieldName, objToMap(value, isAllField, isExpandChild, callBack, fieldNames));
                            }
                            else
                            {
                                map.put(targetFieldName, value);
                            }
                            continue;
                        }

                        if (callBack.excFieldStart(sourceFieldName, targetFieldName, obj, map))
                        {
                            if (isExpandChild && value != null && !isKeptWhole(value))
                            {
                                map.put(targetFieldName, objToMap(value, isAllField, isExpandChild, callBack, fieldNames));
                            }
                            else
                            {
                                map.put(targetFieldName, value);
                            }
                        }
                        callBack.excFieldEnd(sourceFieldName, targetFieldName, obj, map);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Removing obj here lets the same instance be expanded again under a later sibling
            // field: if A's fields x and y both refer to B, both become maps, and only a reference
            // from B back to A becomes null.
            EXPANDING_OBJS.get().remove(obj);
        }
        return map;
    }

    /**
     * Copies field values from source to target and returns how many writes succeeded. With specs,
     * each "source:target" pair is copied as in updateProperties without a callback; with no
     * specs, every field of target is filled from a source field of the same name.
     */
    public static int copyObj(Object source, Object target, String... copeFields)
    {
        if (source == null || target == null)
        {
            return 0;
        }

        int updateSucceedCount = 0;
        Field sourceField = null;
        Class<?> sourceClazz = source.getClass();
        Class<?> targetClazz = target.getClass();
        // A null or empty spec list selects the copy-by-matching-names branch, not copying
        // nothing.
        if (copeFields != null && copeFields.length > 0)
        {
            Field targetField = null;
            String sourceFieldName = null;
            String targetFieldName = null;
            String[] copeFieldArr = null;
            for (String copeField : copeFields)
            {
                try
                {
                    if (copeField == null)
                    {
                        continue;
                    }
                    copeFieldArr = copeField.split(":");
                    if (copeFieldArr.length >= 2)
                    {
                        sourceFieldName = copeFieldArr[0];
                        targetFieldName = copeFieldArr[1];
                    }
                    else
                    {
                        sourceFieldName = copeFieldArr[0];
                        targetFieldName = copeFieldArr[0];
                    }
                    sourceField = ClassUtil.getField(sourceClazz, sourceFieldName);
                    if (sourceField == null)
                    {
                        continue;
                    }
                    targetField = ClassUtil.getField(targetClazz, targetFieldName);
                    if (targetField == null)
                    {
                        continue;
                    }
                    // The source field is read with Field.get here, without making it accessible
                    // first as the other branch does.
                    if (updateFieldValue(targetField, target, sourceField.get(source)))
                    {
                        updateSucceedCount++;
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        else
        {
            // Target fields drive the loop, so source fields without a same-named target field are
            // ignored.
            Set<Field> targetFieldSet = ClassUtil.getFields(targetClazz, true);
            if (targetFieldSet == null)
            {
                return updateSucceedCount;
            }
            for (Field targetField : targetFieldSet)
            {
                try
                {
                    sourceField = ClassUtil.getField(sourceClazz, targetField.getName());
                    if (sourceField == null)
                    {
                        continue;
                    }
                    // Makes a private source field readable before the Field.get below.
                    sourceField.setAccessible(true);
                    if (updateFieldValue(targetField, target, sourceField.get(source)))
                    {
                        updateSucceedCount++;
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        return updateSucceedCount;
    }

    /**
     * Converts value to clazz, returning defaultValue when value or clazz is null, when no branch
     * applies, or when conversion throws. For primitive classes a null default is first turned
     * into zero or false, so valueConvert("12", int.class, null) passes 0 as the fallback to
     * SmallTool.toInteger.
     */
    public static <T> T valueConvert(Object value, Class<T> clazz, T defaultValue)
    {
        // Must come before the null check so that a null value asked for as a primitive yields 0
        // or false rather than null.
        defaultValue = defaultValueConvert(clazz, defaultValue);
        if (value == null || clazz == null)
        {
            return defaultValue;
        }

        try
        {
            // An exact class match is returned as is, before any conversion.
            if (value.getClass() == clazz)
            {
                return clazz.cast(value);
            }

            if (clazz.isPrimitive())
            {
                if (value.getClass().isPrimitive())
                {
                    return (T) value;
                }

                // Each primitive branch unboxes the normalised default, which is never null at
                // this point because defaultValueConvert filled it in.
                if (clazz == byte.class)
                {
                    return (T) SmallTool.toByte(value, ((Byte) defaultValue).byteValue());
                }
                else if (clazz == short.class)
                {
                    return (T) SmallTool.toShort(value, ((Short) defaultValue).shortValue());
                }
                else if (clazz == int.class)
                {
                    return (T) SmallTool.toInteger(value, ((Integer) defaultValue).intValue());
                }
                else if (clazz == long.class)
                {
                    return (T) SmallTool.toLong(value, ((Long) defaultValue).longValue());
                }
                else if (clazz == float.class)
                {
                    return (T) SmallTool.toFloat(value, ((Float) defaultValue).floatValue());
                }
                else if (clazz == double.class)
                {
                    return (T) SmallTool.toDouble(value, ((Double) defaultValue).doubleValue());
                }
                else if (clazz == char.class)
                {
                    return (T) SmallTool.toCharacter(value, ((Character) defaultValue).charValue());
                }
                else if (clazz == boolean.class)
                {
                    return (T) SmallTool.toBoolean(value, ((Boolean) defaultValue).booleanValue());
                }
                return defaultValue;
            }
            else if (clazz.isInstance(value))
            {
                return clazz.cast(value);
            }
            else if (clazz == String.class)
            {
                // Any object becomes a string through String.valueOf, so this branch does not fall
                // back to the default.
                return (T) String.valueOf(value);
            }
            else if (clazz == Byte.class)
            {
                return (T) SmallTool.toByte(value, (Byte) defaultValue);
            }
            else if (clazz == Short.class)
            {
                return (T) SmallTool.toShort(value, (Short) defaultValue);
            }
            else if (clazz == Integer.class)
            {
                return (T) SmallTool.toInteger(value, (Integer) defaultValue);
            }
            else if (clazz == Long.class)
            {
                return (T) SmallTool.toLong(value, (Long) defaultValue);
            }
            else if (clazz == Float.class)
            {
                return (T) SmallTool.toFloat(value, (Float) defaultValue);
            }
            else if (clazz == Double.class)
            {
                return (T) SmallTool.toDouble(value, (Double) defaultValue);
            }
            else if (clazz == Character.class)
            {
                return (T) SmallTool.toCharacter(value, (Character) defaultValue);
            }
            else if (clazz == Boolean.class)
            {
                return (T) SmallTool.toBoolean(value, (Boolean) defaultValue);
            }
            else if (clazz == Date.class)
            {
                return (T) SmallTool.toDate(value, (Date) defaultValue);
            }
            else if (clazz.isEnum())
            {
                try
                {
                    // Enum constants are looked up by the trimmed toString of the value, and
                    // Enum.valueOf matches the name exactly, including case.
                    String name = value.toString().trim();
                    if (name == null)
                    {
                        return defaultValue;
                    }
                    // An unknown name throws IllegalArgumentException, which is caught silently
                    // below and leads to the default.
                    return (T) Enum.valueOf((Class<Enum>) clazz, name);
                }
                catch (Exception e)
                {
                }
            }
            // Target types not covered above, such as other classes the value is not an instance
            // of, give the default.
            return defaultValue;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * Returns defaultValue unless it is null and clazz is primitive; in that case it returns that
     * primitive's zero value boxed: 0 for the number types, the zero char for char.class, and
     * false for boolean.class.
     */
    public static <T> T defaultValueConvert(Class<T> clazz, T defaultValue)
    {
        if (clazz == null || defaultValue != null)
        {
            return defaultValue;
        }

        if (clazz.isPrimitive())
        {
            if (clazz == byte.class)
            {
                return (T) (Byte) (byte) 0;
            }
            else if (clazz == short.class)
            {
                return (T) (Short) (short) 0;
            }
            else if (clazz == int.class)
            {
                return (T) (Integer) 0;
            }
            else if (clazz == long.class)
            {
                return (T) (Long) 0L;
            }
            else if (clazz == float.class)
            {
                return (T) (Float) 0F;
            }
            else if (clazz == double.class)
            {
                return (T) (Double) 0D;
            }
            else if (clazz == char.class)
            {
                return (T) (Character) (char) 0;
            }
            else if (clazz == boolean.class)
            {
                return (T) (Boolean) false;
            }
            // Any other primitive class, such as void.class, keeps the null default.
            return defaultValue;
        }
        else
        {
            return defaultValue;
        }
    }

    /**
     * Reads a dotted path such as "user.address.city" by splitting on "." (escaped because split
     * takes a regular expression) and walking field by field or key by key.
     */
    public static Object getPropertyValue(Object obj, String property)
    {
        if (obj == null || SmallTool.isEmpty(property))
        {
            return null;
        }
        return getPropertyValue(obj, Object.class, null, property.split("\\."));
    }

    /**
     * An empty path or null object still gives the typed default, so int.class yields 0 rather
     * than null.
     */
    public static <T> T getPropertyValue(Object obj, Class<T> clazz, String property)
    {
        if (obj == null || SmallTool.isEmpty(property))
        {
            return defaultValueConvert(clazz, null);
        }
        return getPropertyValue(obj, clazz, null, property.split("\\."));
    }

    public static <T> T getPropertyValue(Object obj, Class<T> clazz, T defaultValue, String property)
    {
        if (obj == null || clazz == null || SmallTool.isEmpty(property))
        {
            return defaultValueConvert(clazz, defaultValue);
        }
        return getPropertyValue(obj, clazz, defaultValue, property.split("\\."));
    }

    public static Object getPropertyValue(Object obj, String... propertyArr)
    {
        return getPropertyValue(obj, Object.class, null, propertyArr);
    }

    /**
     * Resolves the raw value first and only then converts it; a missing or null value at any step
     * gives the typed default.
     */
    public static <T> T getPropertyValue(Object obj, Class<T> clazz, T defaultValue, String... propertyArr)
    {
        if (obj == null || propertyArr == null || propertyArr.length == 0)
        {
            return defaultValueConvert(clazz, defaultValue);
        }

        Object value = getPropertyValue(obj, propertyArr, 0);
        if (value == null)
        {
            return defaultValueConvert(clazz, defaultValue);
        }
        return valueConvert(value, clazz, defaultValue);
    }

    /**
     * Recursive walker for the getPropertyValue family: at step currentIndex it reads
     * propertyArr[currentIndex] from a map by key or from an object by field, then goes on with
     * the value it read. A null at any step ends the walk with null.
     */
    public static Object getPropertyValue(Object obj, String[] propertyArr, int currentIndex)
    {
        if (obj == null || propertyArr == null || propertyArr.length == 0 || currentIndex < 0 || currentIndex >= propertyArr.length)
        {
            return null;
        }

        String property = propertyArr[currentIndex];
        // An empty segment, as in "a..b" which splits into "a", "" and "b", ends the walk with
        // null.
        if (SmallTool.isEmpty(property))
        {
            return null;
        }
        Class<?> tempClazz = obj.getClass();
        // Values of types that ClassUtil.isBaseType accepts have no readable properties here, so a
        // path that goes on past one gives null.
        if (ClassUtil.isBaseType(tempClazz))
        {
            return null;
        }

        try
        {
            Object tempObj = null;
            if (obj instanceof Map)
            {
                tempObj = ((Map) obj).get(property);
            }
            else
            {
                Field field = ClassUtil.getField(tempClazz, property);
                if (field == null)
                {
                    return null;
                }
                tempObj = ClassUtil.getFieldValue(obj, field);
            }
            if (tempObj == null)
            {
                return null;
            }
            // The last segment returns the value itself; otherwise the walk continues with the
            // next segment on that value.
            if (currentIndex == propertyArr.length - 1)
            {
                return tempObj;
            }
            else
            {
                return getPropertyValue(tempObj, propertyArr, currentIndex + 1);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same as getPropertyValue, but objects are read through their getter or is-method instead of
     * their fields.
     */
    public static <T> T getPropertyValueByMethod(Object obj, Class<T> clazz, T defaultValue, String property)
    {
        if (obj == null || clazz == null || SmallTool.isEmpty(property))
        {
            return defaultValueConvert(clazz, defaultValue);
        }
        return getPropertyValueByMethod(obj, clazz, defaultValue, property.split("\\."));
    }

    public static Object getPropertyValueByMethod(Object obj, String property)
    {
        if (obj == null || SmallTool.isEmpty(property))
        {
            return null;
        }
        return getPropertyValueByMethod(obj, Object.class, null, property.split("\\."));
    }

    public static <T> T getPropertyValueByMethod(Object obj, Class<T> clazz, T defaultValue, String... propertyArr)
    {
        if (obj == null || propertyArr == null || propertyArr.length == 0)
        {
            return defaultValueConvert(clazz, defaultValue);
        }

        Object value = getPropertyValueByMethod(obj, propertyArr, 0);
        if (value == null)
        {
            return defaultValueConvert(clazz, defaultValue);
        }
        return valueConvert(value, clazz, defaultValue);
    }

    /**
     * Recursive walker like the field-based one above; for objects it looks up a get method first,
     * then an is method, through ClassUtil.
     */
    public static Object getPropertyValueByMethod(Object obj, String[] propertyArr, int currentIndex)
    {
        if (obj == null || propertyArr == null || propertyArr.length == 0 || currentIndex < 0 || currentIndex >= propertyArr.length)
        {
            return null;
        }

        String property = propertyArr[currentIndex];
        if (SmallTool.isEmpty(property))
        {
            return null;
        }
        Class<?> tempClazz = obj.getClass();
        if (ClassUtil.isBaseType(tempClazz))
        {
            return null;
        }

        try
        {
            Object tempObj = null;
            if (obj instanceof Map)
            {
                tempObj = ((Map) obj).get(property);
            }
            else
            {
                Method method = ClassUtil.getGetMethod(tempClazz, property);
                if (method == null)
                {
                    method = ClassUtil.getIsMethod(tempClazz, property);
                }
                // Only getters without parameters are called; a matching method that takes
                // arguments ends the walk with null.
                if (method == null || method.getParameterCount() > 0)
                {
                    return null;
                }
                tempObj = ClassUtil.invokeMethod(obj, method);
            }
            if (tempObj == null)
            {
                return null;
            }
            if (currentIndex == propertyArr.length - 1)
            {
                return tempObj;
            }
            else
            {
                return getPropertyValueByMethod(tempObj, propertyArr, currentIndex + 1);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes value at a dotted path; every step before the last must already exist and be
     * non-null, because missing intermediate objects are not created.
     */
    public static boolean setPropertyValue(Object obj, Object value, String property)
    {
        if (obj == null || SmallTool.isEmpty(property))
        {
            return false;
        }
        return setPropertyValue(obj, value, 0, property.split("\\."));
    }

    /**
     * A single string argument binds to the overload above and is split on dots; only several
     * strings, or an array, reach this one and are used as segments as given.
     */
    public static boolean setPropertyValue(Object obj, Object value, String... propertyArr)
    {
        return setPropertyValue(obj, value, 0, propertyArr);
    }

    /**
     * Recursive walker for setPropertyValue: intermediate steps read by key or by field, and the
     * last step writes by key or through updateFieldValue.
     */
    public static boolean setPropertyValue(Object obj, Object value, int currentIndex, String... propertyArr)
    {
        if (obj == null || propertyArr == null || propertyArr.length == 0 || currentIndex < 0 || currentIndex >= propertyArr.length)
        {
            return false;
        }

        String property = propertyArr[currentIndex];
        if (SmallTool.isEmpty(property))
        {
            return false;
        }
        Class<?> tempClazz = obj.getClass();
        if (ClassUtil.isBaseType(tempClazz))
        {
            return false;
        }

        try
        {
            if (currentIndex == propertyArr.length - 1)
            {
                if (obj instanceof Map)
                {
                    ((Map) obj).put(property, value);
                    return true;
                }
                else
                {
                    Field tempField = ClassUtil.getField(tempClazz, property);
                    if (tempField == null)
                    {
                        return false;
                    }
                    return updateFieldValue(tempField, obj, value);
                }
            }
            else
            {
                Object tempObj = null;
                if (obj instanceof Map)
                {
                    tempObj = ((Map) obj).get(property);
                }
                else
                {
                    Field tempField = ClassUtil.getField(tempClazz, property);
                    if (tempField == null)
                    {
                        return false;
                    }
                    // Intermediate objects are read with Field.get directly rather than
                    // ClassUtil.getFieldValue.
                    tempObj = tempField.get(obj);
                }
                // A null intermediate value makes the whole write fail; for {"a": null} the path
                // "a.b" returns false.
                if (tempObj == null)
                {
                    return false;
                }
                else
                {
                    return setPropertyValue(tempObj, value, currentIndex + 1, propertyArr);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Tests whether a dotted path can be resolved; the last segment only has to exist as a map key
     * or a field, and its value may be null.
     */
    public static boolean isExistProperty(Object obj, String property)
    {
        if (obj == null || SmallTool.isEmpty(property))
        {
            return false;
        }
        return isExistProperty(obj, 0, property.split("\\."));
    }

    public static boolean isExistProperty(Object obj, int currentIndex, String... propertyArr)
    {
        if (obj == null || propertyArr == null || propertyArr.length == 0 || currentIndex < 0 || currentIndex >= propertyArr.length)
        {
            return false;
        }

        String property = propertyArr[currentIndex];
        if (SmallTool.isEmpty(property))
        {
            return false;
        }
        Class<?> tempClazz = obj.getClass();
        if (ClassUtil.isBaseType(tempClazz))
        {
            return false;
        }

        try
        {
            if (currentIndex == propertyArr.length - 1)
            {
                // containsKey means a key mapped to null still counts: for {"a": null}, "a" exists
                // while "a.b" does not, since the walk stops at the null.
                if (obj instanceof Map)
                {
                    return ((Map) obj).containsKey(property);
                }
                else if (ClassUtil.getField(tempClazz, property) != null)
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
            else
            {
                Object tempObj = null;
                if (obj instanceof Map)
                {
                    tempObj = ((Map) obj).get(property);
                }
                else
                {
                    Field tempField = ClassUtil.getField(tempClazz, property);
                    if (tempField == null)
                    {
                        return false;
                    }
                    tempObj = tempField.get(obj);
                }
                if (tempObj == null)
                {
                    return false;
                }
                else
                {
                    return isExistProperty(tempObj, currentIndex + 1, propertyArr);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Depth 0 with maxDepth 0 copies the top object, but any nested non-base, non-enum value it
     * holds becomes null.
     */
    public static <T> T copyByField(T t)
    {
        return copyByField(t, 0, 0);
    }

    public static <T> T copyByField(T t, int maxDepth)
    {
        return copyByField(t, 0, maxDepth);
    }

    /**
     * Deep-copies t by creating a new instance and copying each field, recursing into nested
     * values with depth + 1. Base and enum values are returned as they are at any depth; other
     * values deeper than maxDepth become null, and a negative maxDepth sets no limit. With
     * maxDepth 1, a list field at depth 1 is copied, but object elements inside it, at depth 2,
     * copy to null and are dropped.
     */
    public static <T> T copyByField(T t, int depth, int maxDepth)
    {
        if (t == null)
        {
            return null;
        }

        try
        {
            // clazz, as returned by ClassUtil.toGeneralClass, is the class instantiated below for
            // collections, maps and plain objects.
            Class<?> clazz = ClassUtil.toGeneralClass(t.getClass());
            if (ClassUtil.isBaseType(clazz) || ClassUtil.isEnumType(clazz))
            {
                return t;
            }

            // The depth check comes after the base-type check, so base and enum values are never
            // cut off by depth.
            if (maxDepth >= 0 && depth > maxDepth)
            {
                return null;
            }

            if (t instanceof Collection)
            {
                // Class.newInstance needs an accessible no-argument constructor; without one the
                // whole copy fails and returns null.
                Collection newCollection = (Collection) clazz.newInstance();
                Iterator iter = ((Collection) t).iterator();
                Object value = null;
                while (iter.hasNext())
                {
                    value = copyByField(iter.next(), depth + 1, maxDepth);
                    if (value == null)
                    {
                        // Elements that copy to null are dropped, so the new collection can be
                        // smaller than the original.
                        continue;
                    }
                    newCollection.add(value);
                }
                return (T) newCollection;
            }
            else if (t instanceof Map)
            {
                Map newMap = (Map<Object, Object>) clazz.newInstance();
                Iterator<Map.Entry<Object, Object>> iter = ((Map) t).entrySet().iterator();
                Map.Entry<Object, Object> entry = null;
                Object value = null;
                while (iter.hasNext())
                {
                    entry = iter.next();
                    // Keys are reused as they are; only values are copied, and an entry whose
                    // value copies to null is left out.
                    value = copyByField(entry.getValue(), depth + 1, maxDepth);
                    if (value == null)
                    {
                        continue;
                    }
                    newMap.put(entry.getKey(), value);
                }
                return (T) newMap;
            }
            else if (clazz.isArray())
            {
                // Elements are copied as collection elements are; one that copies to null
                // stays null in its place.
                Object newArray = Array.newInstance(clazz.getComponentType(), Array.getLength(t));
                for (int i = 0; i < Array.getLength(t); i++)
                {
                    Array.set(newArray, i, copyByField(Array.get(t, i), depth + 1, maxDepth));
                }
                return (T) newArray;
            }
            else
            {
                // 创建对象实例
                Object obj = clazz.newInstance();
                if (obj == null)
                {
                    return null;
                }

                // 复制对象属性
                Set<Field> sourceFieldSet = ClassUtil.getFields(clazz, true);
                if (sourceFieldSet == null)
                {
                    return null;
                }
                Class<?> type = null;
                Object value = null;
                for (Field field : sourceFieldSet)
                {
                    try
                    {
                        type = field.getType();
                        if (type == null)
                        {
                            continue;
                        }

                        value = ClassUtil.getFieldValue(t, field);
                        // The field is looked up again by name on the new instance's class before
                        // writing.
                        field = ClassUtil.getField(obj.getClass(), field.getName());
                        if (field == null)
                        {
                            continue;
                        }

                        // Base and enum fields share the value with the original; every other
                        // non-null value is copied recursively.
                        if (ClassUtil.isBaseType(type) || ClassUtil.isEnumType(type))
                        {
                            ClassUtil.setFieldValue(obj, field, value);
                        }
                        else
                        {
                            if (value != null)
                            {
                                ClassUtil.setFieldValue(obj, field, copyByField(value, depth + 1, maxDepth));
                            }
                            else
                            {
                                ClassUtil.setFieldValue(obj, field, value);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // A failing field leaves that field of the copy at its constructor value
                        // and the copy goes on.
                        e.printStackTrace();
                    }
                }
                return (T) obj;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> T copyByMethod(T t)
    {
        return copyByMethod(t, 0, 0);
    }

    public static <T> T copyByMethod(T t, int maxDepth)
    {
        return copyByMethod(t, 0, maxDepth);
    }

    /**
     * Deep copy like copyByField, but values are read through no-argument get and is methods and
     * written through the matching setters, so only properties with both exist in the copy.
     */
    public static <T> T copyByMethod(T t, int depth, int maxDepth)
    {
        if (t == null)
        {
            return null;
        }

        try
        {
            Class<?> clazz = ClassUtil.toGeneralClass(t.getClass());
            if (ClassUtil.isBaseType(clazz) || ClassUtil.isEnumType(clazz))
            {
                return t;
            }

            if (maxDepth >= 0 && depth > maxDepth)
            {
                return null;
            }

            if (t instanceof Collection)
            {
                Collection newCollection = (Collection) clazz.newInstance();
                Iterator iter = ((Collection) t).iterator();
                Object value = null;
                while (iter.hasNext())
                {
                    value = copyByMethod(iter.next(), depth + 1, maxDepth);
                    if (value == null)
                    {
                        continue;
                    }
                    newCollection.add(value);
                }
                return (T) newCollection;
            }
            else if (t instanceof Map)
            {
                Map newMap = (Map<Object, Object>) clazz.newInstance();
                Iterator<Map.Entry<Object, Object>> iter = ((Map) t).entrySet().iterator();
                Map.Entry<Object, Object> entry = null;
                Object value = null;
                while (iter.hasNext())
                {
                    entry = iter.next();
                    value = copyByMethod(entry.getValue(), depth + 1, maxDepth);
                    if (value == null)
                    {
                        continue;
                    }
                    newMap.put(entry.getKey(), value);
                }
                return (T) newMap;
            }
            else if (clazz.isArray())
            {
                // Elements are copied as collection elements are; one that copies to null
                // stays null in its place.
                Object newArray = Array.newInstance(clazz.getComponentType(), Array.getLength(t));
                for (int i = 0; i < Array.getLength(t); i++)
                {
                    Array.set(newArray, i, copyByMethod(Array.get(t, i), depth + 1, maxDepth));
                }
                return (T) newArray;
            }
            else
            {
                // 创建对象实例
                Object obj = clazz.newInstance();
                if (obj == null)
                {
                    return null;
                }

                // 复制对象属性
                Set<Method> sourceMethodSet = ClassUtil.getMethods(clazz, true);
                if (sourceMethodSet == null)
                {
                    return null;
                }
                String methodName = null;
                Class<?> returnType = null;
                Object value = null;
                for (Method method : sourceMethodSet)
                {
                    try
                    {
                        methodName = method.getName();
                        returnType = method.getReturnType();
                        // Skips methods that are not named like getters, return nothing, or take
                        // parameters.
                        if (!(methodName.startsWith("get") || methodName.startsWith("is")) || returnType == null || returnType == void.class || method.getParameterCount() > 0)
                        {
                            continue;
                        }

                        value = ClassUtil.invokeMethod(t, method);
                        // strip the "get" or "is" prefix to find the matching setter
                        method = ClassUtil.getSetMethod(clazz, methodName.substring(methodName.startsWith("get") ? 3 : 2));
                        // A getter without a one-argument setter is read but not copied.
                        if (method == null || method.getParameterCount() != 1)
                        {
                            continue;
                        }

                        // The getter's declared return type, not the runtime type of the value,
                        // decides between sharing the value and copying it.
                        if (ClassUtil.isBaseType(returnType) || ClassUtil.isEnumType(returnType))
                        {
                            ClassUtil.invokeMethod(obj, method, value);
                        }
                        else
                        {
                            if (value != null)
                            {
                                ClassUtil.invokeMethod(obj, method, copyByMethod(value, depth + 1, maxDepth));
                            }
                            else
                            {
                                ClassUtil.invokeMethod(obj, method, value);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                return (T) obj;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies slaveMap into masterMap and returns how many leaf entries were added or replaced;
     * masterMap is changed in place. When both sides hold maps under one key they are merged
     * recursively instead of replaced. Example: master {a:{x:1}, b:2} and slave {a:{y:3}, b:4,
     * c:5} give {a:{x:1, y:3}, b:4, c:5} and a count of 3.
     */
    public static int mergeMap(Map<String, Object> masterMap, Map<String, Object> slaveMap)
    {
        int mergeCount = 0;
        try
        {
            if (masterMap == null || slaveMap == null)
            {
                return mergeCount;
            }
            Object tempMaster = null;
            Object tempSlave = null;
            for (Map.Entry<String, Object> entry : slaveMap.entrySet())
            {
                if (masterMap.containsKey(entry.getKey()))
                {
                    tempMaster = masterMap.get(entry.getKey());
                    tempSlave = entry.getValue();
                    if (Map.class.isInstance(tempMaster) && Map.class.isInstance(tempSlave))
                    {
                        // Nested merges add their own count, so entries are counted where they
                        // change, not per top-level key.
                        mergeCount += mergeMap((Map<String, Object>) tempMaster, (Map<String, Object>) Map.class.cast(tempSlave));
                    }
                    else
                    {
                        // A key whose values are not both maps is overwritten by the slave value,
                        // even when only one side is a map.
                        masterMap.put(entry.getKey(), tempSlave);
                        mergeCount++;
                    }
                }
                else
                {
                    // New keys take the slave value by reference, so a nested slave map inserted
                    // here is shared with slaveMap.
                    masterMap.put(entry.getKey(), entry.getValue());
                    mergeCount++;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return mergeCount;
    }

    /**
     * Turns a value into display text: null gives "", dates are formatted by
     * DigitStyle.formatDate, and other values give their trimmed toString.
     */
    public static String toString(Object value)
    {
        if (value == null)
        {
            return "";
        }
        else if (value instanceof Float || value instanceof Double)
        {
            String strValue = value.toString();
            // Float and double print in scientific notation for large or small magnitudes;
            // BigDecimal turns "1.0E10" into "10000000000" and "1.0E-5" into "0.000010".
            if (strValue.contains("e") || strValue.contains("E"))
            {
                return new BigDecimal(strValue).toPlainString();
            }
            return strValue;
        }
        else if (value instanceof Date)
        {
            return DigitStyle.formatDate((Date) value);
        }
        else
        {
            return value.toString().trim();
        }
    }

    /**
     * Default hooks allow every item and field and do nothing at the end; callers override only
     * the ones they need. The item hooks are called only by copyPropertiesToListMap, the field
     * hooks by updateProperties, copyPropertiesToMap and objToMap, with target being the object or
     * map being filled.
     */
    public static abstract class CallBack
    {
        /**
         * Returning false skips copying fields for this item, but excItemEnd still runs and the
         * item's map is still added to the result list.
         */
        public boolean excItemStart(Object source, Object target)
        {
            return true;
        }

        public void excItemEnd(Object source, Object target)
        {
        }

        /**
         * Returning false skips writing this one field; the caller still calls excFieldEnd for it
         * afterwards.
         */
        public boolean excFieldStart(String sourceFieldName, String targetFieldName, Object source, Object target)
        {
            return true;
        }

        public void excFieldEnd(String sourceFieldName, String targetFieldName, Object source, Object target)
        {
        }
    }
}
