/*
 * Converts objects into ordered key/value maps, either by reading fields through
 * ClassUtil.getFields or by calling zero-argument get/is methods, and builds lists of such maps.
 * The array overloads and the shorter overloads all lead to the four-argument
 * toListMap/toListMapByMethod and toMap/toMapByMethod. An optional Callback can put rows before
 * the items, edit or reject each item's map, and put rows after them. The addProperty methods copy
 * one named value into an existing map, optionally renaming it and applying a default or a
 * converter.
 */
package com.java.comn.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 把对象转成Map的工具类
 *
 */
public final class MapConvert {



    /**
     * Each array overload returns null for a null array and otherwise converts the array with
     * SmallTool.asList and delegates to the List overload that has the same parameters.
     */
    public static <T> List<Map<String, Object>> toListMap(T[] arr) {
        if(arr == null){
            return null;
        }
        return toListMap(SmallTool.asList(arr));
    }

    public static <T> List<Map<String, Object>> toListMap(T[] arr, boolean isAddEmbedPosterity) {
        if (arr == null) {
            return null;
        }
        return toListMap(SmallTool.asList(arr), isAddEmbedPosterity);
    }

    public static <T> List<Map<String, Object>> toListMap(T[] arr, Callback<T> callback) {
        if (arr == null) {
            return null;
        }
        return toListMap(SmallTool.asList(arr), callback);
    }

    public static <T> List<Map<String, Object>> toListMap(T[] arr, boolean isBaseField, 
            Callback<T> callback) {
        if (arr == null) {
            return null;
        }
        return toListMap(SmallTool.asList(arr), isBaseField, callback);
    }



    /**
     * Without a callback, the list defaults to copying fields (isBaseField true).
     */
    public static <T> List<Map<String, Object>> toListMap(List<T> list) {
        return toListMap(list, true, null);
    }


    public static <T> List<Map<String, Object>> toListMap(List<T> list, boolean isAddEmbedPosterity) {
        return toListMap(list, true, isAddEmbedPosterity, null);
    }

    /**
     * With a callback, isBaseField defaults to false, so each map starts empty and only doItem
     * fills it; pass true explicitly to keep the copied fields.
     */
    public static <T> List<Map<String, Object>> toListMap(List<T> list, Callback<T> callback) {
        return toListMap(list, false, callback);
    }


    public static <T> List<Map<String, Object>> toListMap(List<T> list, boolean isBaseField, 
            Callback<T> callback) {
        return toListMap(list, isBaseField, false, callback);
    }


    /**
     * The result holds the listBegin rows first, then one map per item in list order, then the
     * listFinish rows. Items whose map is null (rejected by doItem, or no field set found) are
     * left out. For example, 1 begin row and 3 items with one rejected give 3 rows before
     * listFinish appends its rows. listFinish sees resultList with the begin rows and item rows
     * already in it.
     */
    public static <T> List<Map<String, Object>> toListMap(List<T> list, boolean isBaseField, 
            boolean isAddEmbedPosterity, Callback<T> callback) {
        if (list == null) {
            return null;
        }
        List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
        // 这里进行List开始操作
        List<Map<String, Object>> beginList = (callback != null ? callback.listBegin(list) : null);
        if (beginList != null) {
            resultList.addAll(beginList);
        }

        Map<String, Object> map = null;
        for (int i = 0; i < list.size(); i++) {
            map = toMap (list.get(i), isBaseField, isAddEmbedPosterity, callback);
            if (map != null) {
                resultList.add(map);
            }
        }

        // 这里进行List结束操作
        List<Map<String, Object>> finishList = (callback != null ? callback.listFinish(resultList, list) : null);
        if (finishList != null) {
            resultList.addAll(finishList);
        }

        return resultList;
    }






    public static <T> List<Map<String, Object>> toListMapByMethod(T[] arr) {
        if(arr == null){
            return null;
        }
        return toListMapByMethod(SmallTool.asList(arr));
    }

    public static <T> List<Map<String, Object>> toListMapByMethod(T[] arr, Callback<T> callback) {
        if (arr == null) {
            return null;
        }
        return toListMapByMethod(SmallTool.asList(arr), callback);
    }

    public static <T> List<Map<String, Object>> toListMapByMethod(T[] arr, boolean isBaseField, 
            Callback<T> callback) {
        if (arr == null) {
            return null;
        }
        return toListMapByMethod(SmallTool.asList(arr), isBaseField, callback);
    }



    public static <T> List<Map<String, Object>> toListMapByMethod(List<T> list) {
        return toListMapByMethod(list, true, null);
    }


    public static <T> List<Map<String, Object>> toListMapByMethod(List<T> list, boolean isAddEmbedPosterity) {
        return toListMapByMethod(list, true, isAddEmbedPosterity, null);
    }

    public static <T> List<Map<String, Object>> toListMapByMethod(List<T> list, Callback<T> callback) {
        return toListMapByMethod(list, false, callback);
    }


    public static <T> List<Map<String, Object>> toListMapByMethod(List<T> list, boolean isBaseField, 
            Callback<T> callback) {
        return toListMapByMethod(list, isBaseField, false, callback);
    }


    /**
     * Same flow as toListMap, but each item is converted by toMapByMethod, so values come from
     * getters instead of fields.
     */
    public static <T> List<Map<String, Object>> toListMapByMethod(List<T> list, boolean isBaseField, 
            boolean isAddEmbedPosterity, Callback<T> callback) {
        if (list == null) {
            return null;
        }
        List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
        // 这里进行List开始操作
        List<Map<String, Object>> beginList = (callback != null ? callback.listBegin(list) : null);
        if (beginList != null) {
            resultList.addAll(beginList);
        }

        Map<String, Object> map = null;
        for (int i = 0; i < list.size(); i++) {
            map = toMapByMethod(list.get(i), isBaseField, isAddEmbedPosterity, callback);
            if (map != null) {
                resultList.add(map);
            }
        }
        // 这里进行List结束操作
        List<Map<String, Object>> finishList = (callback != null ? callback.listFinish(resultList, list) : null);
        if (finishList != null) {
            resultList.addAll(finishList);
        }

        return resultList;
    }



    /**
     * Defaults: copy fields, filter out other field types, no callback.
     */
    public static <T> Map<String, Object> toMap(T t) {
        return toMap(t, false);
    }


    public static <T> Map<String, Object> toMap(T t, boolean isAddEmbedPosterity) {
        return toMap(t, true, isAddEmbedPosterity, null);
    }


    public static <T> Map<String, Object> toMap(T t, boolean isBaseField, Callback<T> callback) {
        return toMap(t, isBaseField, false, callback);
    }


    /**
     * The LinkedHashMap keeps keys in the order the field set is iterated. A null field set makes
     * the whole result null, and doItem is then not called. A field whose read throws is printed
     * and left out, and the rest are still copied.
     */
    public static <T> Map<String, Object> toMap(T t, boolean isBaseField, boolean isAddEmbedPosterity, 
            Callback<T> callback) {
        if (t == null) {
            return null;
        }

        Map<String, Object> map = new LinkedHashMap<String, Object>();
        if (isBaseField) {
            // 拷贝基本字段值
            if (!Map.class.isAssignableFrom(t.getClass())) {
                Set<Field> fieldSet = ClassUtil.getFields(t.getClass(), true);
                if (fieldSet == null) {
                    return null;
                }
                Class<?> fieldClass = null;
                for (Field field : fieldSet) {
                    try{
                        fieldClass = field.getType();
                        // When isAddEmbedPosterity is false, only fields whose type passes
                        // ClassUtil.isBaseType or ClassUtil.isEnumType are copied.
                        if(!isAddEmbedPosterity && !ClassUtil.isBaseType(fieldClass) && !ClassUtil.isEnumType(fieldClass)){
                            continue;
                        }
                        map.put(field.getName(), ClassUtil.getFieldValue(t, field));
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }else{
                // 对于Map对象，直接转进去即可
                map.putAll((Map<String, Object>)t);
            }
        }

        if (callback != null) {
            // doItem gets the filled map (empty when isBaseField is false) and may change it.
            // Returning false yields null, which the list methods skip.
            if(callback.doItem(map, t)){
                return map;
            }else{
                return null;
            }
        } else {
            return map;
        }

    }




    public static <T> Map<String, Object> toMapByMethod(T t) {
        return toMapByMethod(t, false);
    }


    public static <T> Map<String, Object> toMapByMethod(T t, boolean isAddEmbedPosterity) {
        return toMapByMethod(t, true, isAddEmbedPosterity, null);
    }


    public static <T> Map<String, Object> toMapByMethod(T t, boolean isBaseField, 
            Callback<T> callback) {
        return toMapByMethod(t, isBaseField, false, callback);
    }


    /**
     * Unlike toMap, a Map source is not special-cased, and a null method set gives an empty map
     * rather than null, so the callback still runs.
     */
    public static <T> Map<String, Object> toMapByMethod(T t, boolean isBaseField, 
            boolean isAddEmbedPosterity, Callback<T> callback) {
        if (t == null) {
            return null;
        }

        Map<String, Object> map = new LinkedHashMap<String, Object>();
        if (isBaseField) {
            // 拷贝基本字段值
            Set<Method> getMethodSet = ClassUtil.getMethods(t.getClass(), true);
            String name = null;
            Class<?> returnClass = null;
            Class[] parameterTypes = null;
            if (getMethodSet != null) {
                for (Method method : getMethodSet) {
                    try {
                        returnClass = method.getReturnType();
                        name = method.getName();
                        parameterTypes = method.getParameterTypes();
                        // Only zero-argument methods that return a value qualify, so setters and
                        // methods that take parameters are skipped.
                        if(returnClass == null || returnClass == Void.class || returnClass == void.class || 
                                parameterTypes == null || parameterTypes.length != 0){
                            continue;
                        }
                        if (name.startsWith("get") && (isAddEmbedPosterity || ClassUtil.isBaseType (returnClass) 
                                || ClassUtil.isEnumType(returnClass))) {
                            // Strips "get" and lowercases the next letter, so getUserName becomes
                            // the key userName. A method named exactly "get" throws here and is
                            // caught below, so it is skipped.
                            name = name.substring(3,4).toLowerCase() + name.substring(4);
                            map.put (name, ClassUtil.invokeMethod(t, method));
                        } else if (name.startsWith("is") && (isAddEmbedPosterity || ClassUtil.isBaseType (returnClass) 
                                || ClassUtil.isEnumType(returnClass))) {
                            // is-methods keep their full name, so isActive is stored under the key
                            // isActive, not active.
                            map.put (name, ClassUtil.invokeMethod(t, method));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if(callback != null){
            if(callback.doItem(map, t)){
                return map;
            }else{
                return null;
            }
        }else{
            return map;
        }
    }


    /**
     * A null value is stored. Only a null name or a null map is refused.
     */
    public static boolean addPropertyValue(String fieldName, Object value, Map<String, Object> map){
        if(fieldName == null || map == null){
            return false;
        }
        map.put(fieldName, value);
        return true;
    }

    public static boolean addPropertyByField(String fieldName, Map<String, Object> map, Object t) {
        return addPropertyByField (fieldName, map, t, null, null);
    }

    public static boolean addPropertyByField(String fieldName, Map<String, Object> map, Object t, Object defaultValue) {
        return addPropertyByField(fieldName, map, t, defaultValue, null);
    }

    /**
     * fieldName may be "source:target". For example, "userName:name" reads userName from t and
     * stores it under name. Segments after the second are ignored, and with no colon the same name
     * is used for both. Any exception during the read or the put is printed and gives false.
     */
    public static boolean addPropertyByField(String fieldName, Map<String, Object> map, Object t, 
            Object defaultValue, AddPropertyConvert addPropertyConvert) {
        if(fieldName == null || map == null){
            return false;
        }
        try{
            String[] fieldNameArr = fieldName.split(":");
            String originalFieldName = null;
            String newFieldName = null;
            if(fieldNameArr.length >= 2){
                originalFieldName = fieldNameArr[0];
                newFieldName = fieldNameArr[1];
            }else{
                originalFieldName = fieldNameArr[0];
                newFieldName = fieldNameArr[0];
            }
            Object value = ObjUtil.getPropertyValue(t, originalFieldName);
            if(addPropertyConvert != null){
                // The converter's return value is stored even if it is null. The converter
                // receives defaultValue and decides itself whether to use it.
                value = addPropertyConvert.addValue(newFieldName, value, defaultValue, map, t);
                map.put(newFieldName, value);
            }else{
                // Without a converter, a null read value is replaced by defaultValue.
                map.put(newFieldName, (value != null ? value : defaultValue));
            }
            return true;
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean addPropertyByMethod(String fieldName, Map<String, Object> map, Object t) {
        return addPropertyByMethod (fieldName, map, t, null, null);
    }

    public static boolean addPropertyByMethod(String fieldName, Map<String, Object> map, Object t, Object defaultValue) {
        return addPropertyByMethod(fieldName, map, t, defaultValue, null);
    }

    /**
     * Same name parsing, default and converter rules as addPropertyByField, but the value is read
     * through ObjUtil.getPropertyValueByMethod.
     */
    public static boolean addPropertyByMethod(String fieldName, Map<String, Object> map, Object t, Object defaultValue, 
            AddPropertyConvert addPropertyConvert) {
        if(fieldName == null || map == null){
            return false;
        }
        try{
            String[] fieldNameArr = fieldName.split(":");
            String originalFieldName = null;
            String newFieldName = null;
            if(fieldNameArr.length >= 2){
                originalFieldName = fieldNameArr[0];
                newFieldName = fieldNameArr[1];
            }else{
                originalFieldName = fieldNameArr[0];
                newFieldName = fieldNameArr[0];
            }
            Object value = ObjUtil.getPropertyValueByMethod(t, originalFieldName);
            if(addPropertyConvert != null){
                value = addPropertyConvert.addValue(newFieldName, value, defaultValue, map, t);
                map.put(newFieldName, value);
            }else{
                map.put(newFieldName, (value != null ? value : defaultValue));
            }
            return true;
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }





    /**
     * Hooks for the conversion methods. Only doItem must be implemented. listBegin and listFinish
     * return null by default, which adds no rows.
     */
    public abstract static class Callback<T> {

        /**
         * 转List时，填List开头数据的时候调用这个方法
         */
        public List<Map<String, Object>> listBegin(List<T> list) {
            return null;
        }

        /**
         * 转Map时，填List每一项数据的时候调用这个方法，返回false，会让map的值丢弃
         */
        public abstract boolean doItem(Map<String, Object> map, T t);

        /**
         * 转List时，填List结束数据的时候调用这个方法
         */
        public List<Map<String, Object>> listFinish(List<Map<String, Object>> resultList, List<T> list) {
            return null;
        }
    }


    /**
     * Used by the addProperty methods: whatever addValue returns is stored under the target name.
     * It is also given the map and the source object.
     */
    public static abstract class AddPropertyConvert {

        public abstract Object addValue(String fieldName, Object value, Object defaultValue, Map<String, Object> map, Object t);

    }


}
