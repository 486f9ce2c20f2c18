/*
 * Keeps a two-level code table in memory: each general type code maps to its subclass codes, and
 * each subclass holds a display name and a separately set value. addDictionary fills both the
 * nested map and a second index that maps the joined key (general code, delimiter, subclass code)
 * back to its general code. Every single-argument overload uses that index to turn a full code
 * into the pair of codes, then delegates to its two-argument version. Names are set when adding
 * and values only through updateSubclassValue, so a value reads null until it is updated.
 */
package com.java.comn.assist;

import com.java.comn.util.SmallTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据字典
 */
public class DataDictionary {
	
		/**
		 * 总类型缓存字典
		 * Map<总类型code, Map<子类型code, DictionaryItem<子类型name,子类型value>>>
		 */
		private Map<String,Map<String,DictionaryItem>> dictionaryCacheMap = new LinkedHashMap<String,Map<String,DictionaryItem>>();
		/**
		 * 子类型code缓存字典 （快速获取总类型code）
		 * Map<子类型完整code(总类型code+分隔符+子类型code),总类型code>
		 */
		private Map<String,String> subclassCodeMap = new LinkedHashMap<String,String>();
		
		/** 分隔符 */
		private String delimiter;
		
		/**
		 * 构造函数 （没有分隔符，键名无分隔符）
		 */
		public DataDictionary(){}
		
		/**
		 * 带分隔符构造函数
		 * @param delimiter 分隔符
		 */
		public DataDictionary(String delimiter){
			// The delimiter is stored as given; getDelimiter substitutes an empty string when
			// SmallTool.isEmpty reports it empty, and keys are then the two codes joined directly.
			this.delimiter = delimiter;
		}
		
		/**
		 * 添加字典子类型
		 * @param generaCode 总类型code
		 * @param subclassCode 子类型code
		 * @param subclassName 子类型名称
		 * @return 是否添加成功
		 */
		public boolean addDictionary(String generaCode, String subclassCode, String subclassName){
			// All three arguments must be non-empty; otherwise nothing is stored and false is
			// returned.
			if (SmallTool.isEmpty(generaCode) || SmallTool.isEmpty(subclassCode) || SmallTool.isEmpty(subclassName)){ return false;}
			
			Map<String,DictionaryItem> subclassMap = dictionaryCacheMap.get(generaCode);
			// The inner map for a general type is created on its first subclass; it is a HashMap,
			// so the subclasses of one type are not kept in insertion order, unlike the outer
			// LinkedHashMap.
			if (subclassMap == null){
				subclassMap = new HashMap<String,DictionaryItem>();
				dictionaryCacheMap.put(generaCode, subclassMap);
			}
			
			// Adding an existing subclass code again reuses its item: only the name is
			// overwritten, and any value set earlier is kept.
			DictionaryItem dictionaryItem = subclassMap.get(subclassCode);
			if (dictionaryItem == null){
				dictionaryItem = new DictionaryItem();
				subclassMap.put(subclassCode, dictionaryItem);
			}
			dictionaryItem.name = subclassName;
			
			// With delimiter "_", general "CODE_TYPE" and subclass "SYS" the key is
			// "CODE_TYPE_SYS"; a duplicate add puts the same key with the same general code, so
			// the index is unchanged.
			String subclassFullCode = new StringBuilder(generaCode).append(getDelimiter()).append(subclassCode).toString();
			subclassCodeMap.put(subclassFullCode, generaCode);
			
			return true;
		}
		
		/**
		 * 清空所有字典缓存
		 * @return 是否成功
		 */
		public boolean clearAllCache(){
			// Both maps are cleared together so no full-code key survives that points at a general
			// type that no longer exists.
			subclassCodeMap.clear();
			dictionaryCacheMap.clear();
			return true;
		}
		
		/**
		 * 修改子类型值
		 * @param generaCode 总类型code
		 * @param subclassCode 子类型code
		 * @param subclassValue 字典值
		 * @return 是否成功
		 */
		public boolean updateSubclassValue(String generaCode, String subclassCode, String subclassValue){
			if (SmallTool.isEmpty(generaCode) || SmallTool.isEmpty(subclassCode)){ return false;}
			Map<String,DictionaryItem> subclassMap = dictionaryCacheMap.get(generaCode);
			if (subclassMap == null){ return false;}
			
			DictionaryItem dictionaryItem = subclassMap.get(subclassCode);
			if (dictionaryItem == null){ return false;}
			// The value may be null or empty; only the codes are checked.
			dictionaryItem.value = subclassValue;
			return true;
		}
		
		/**
		 * 修改子类型值
		 * @param subclassFullCode 子类型code （总类型code+分隔符+子类型code）
		 * @param subclassValue 字典值
		 * @return 是否成功
		 */
		public boolean updateSubclassValue(String subclassFullCode, String subclassValue){
			if (SmallTool.isEmpty(subclassFullCode)){ return false;}
			// The general code comes from the index rather than from splitting the string, because
			// the general code may itself contain the delimiter, as in "CODE_TYPE".
			String generaCode = subclassCodeMap.get(subclassFullCode);
			if (SmallTool.isEmpty(generaCode)){ return false;}
			// Skips the general code and the delimiter: for "CODE_TYPE_SYS", general "CODE_TYPE"
			// (9 chars) plus "_" (1 char) gives substring(10) = "SYS".
			String subclassCode = subclassFullCode.substring((generaCode.length()+getDelimiter().length()));
			
			return updateSubclassValue(generaCode, subclassCode, subclassValue);
		}

		/**
		 * 修改子类型名称
		 * @param generaCode 总类型code
		 * @param subclassCode 子类型code
		 * @param subclassName 新的子类型名称
		 * @return 是否成功
		 */
		public boolean updateSubclassName(String generaCode, String subclassCode, String subclassName){
			if (SmallTool.isEmpty(generaCode) || SmallTool.isEmpty(subclassCode)){ return false;}
			Map<String,DictionaryItem> subclassMap = dictionaryCacheMap.get(generaCode);
			if (subclassMap == null){ return false;}
			
			DictionaryItem dictionaryItem = subclassMap.get(subclassCode);
			if (dictionaryItem == null){ return false;}
			// Unlike addDictionary, the new name is not checked and may be null or empty.
			dictionaryItem.name = subclassName;
			return true;
		}
		
		/**
		 * 修改子类型名称
		 * @param subclassFullCode 子类型code （总类型code+分隔符+子类型code）
		 * @param subclassName 新的子类型名称
		 * @return 是否成功
		 */
		public boolean updateSubclassName(String subclassFullCode, String subclassName){
			if (SmallTool.isEmpty(subclassFullCode)){ return false;}
			String generaCode = subclassCodeMap.get(subclassFullCode);
			if (SmallTool.isEmpty(generaCode)){ return false;}
			String subclassCode = subclassFullCode.substring((generaCode.length()+getDelimiter().length()));
			
			return updateSubclassName(generaCode, subclassCode, subclassName);
		}
		
		/**
		 * 移除子类型（删除字典）
		 * @param generaCode 总类型code
		 * @param subclassCode 子类型code
		 * @return 是否成功
		 */
		public boolean removeSubclass(String generaCode, String subclassCode){
			if (SmallTool.isEmpty(generaCode) || SmallTool.isEmpty(subclassCode)){ return false; }
			Map<String,DictionaryItem> subclassMap = dictionaryCacheMap.get(generaCode);
			if (subclassMap == null){ return false; }
			// Only the item in the nested map is removed. The full-code key in subclassCodeMap and
			// an emptied inner map both stay, so later full-code lookups still resolve the general
			// code, then find no item and return false or null, and getGeneraCount still counts
			// that type.
			if (subclassMap.remove(subclassCode) != null){ return true; } else { return false; }
		}
		
		/**
		 * 移除子类型（删除字典）
		 * @param subclassFullCode 子类型code （总类型code+分隔符+子类型code）
		 * @return 是否成功
		 */
		public boolean removeSubclass(String subclassFullCode){
			if (SmallTool.isEmpty(subclassFullCode)){ return false; }
			String generaCode = subclassCodeMap.get(subclassFullCode);
			if (SmallTool.isEmpty(generaCode)){ return false; }
			String subclassCode = subclassFullCode.substring((generaCode.length()+getDelimiter().length()));
			
			return removeSubclass(generaCode, subclassCode);
		}
		
		/**
		 * 查询字典是否存在
		 * @param generaCode 总类型code
		 * @param subclassCode 子类型code
		 * @return 是否存在
		 */
		public boolean isExistSubclass(String generaCode, String subclassCode){
			if (SmallTool.isEmpty(generaCode) || SmallTool.isEmpty(subclassCode)){ return false;}
			Map<String,DictionaryItem> subclassMap = dictionaryCacheMap.get(generaCode);
			if (subclassMap == null){ return false;}
			// Existence means an item is stored; its value may still be null.
			if (subclassMap.get(subclassCode) != null){ return true; } else { return false; }
		}
		
		/**
		 * 查询字典是否存在
		 * @param subclassFullCode 子类型code （总类型code+分隔符+子类型code）
		 * @return 是否存在
		 */
		public boolean isExistSubclass(String subclassFullCode){
			if (SmallTool.isEmpty(subclassFullCode)){ return false; }
			String generaCode = subclassCodeMap.get(subclassFullCode);
			if (SmallTool.isEmpty(generaCode)){ return false; }
			String subclassCode = subclassFullCode.substring((generaCode.length()+getDelimiter().length()));
			
			return isExistSubclass(generaCode, subclassCode);
		}
		
		/**
		 * 获取字典中的总类型数量
		 * @return 总类型数量
		 */
		public int getGeneraCount(){
			// Counts general types that have had a subclass added since the last clear, including
			// those whose subclasses have all been removed.
			return dictionaryCacheMap.size();
		}
		
		/**
		 * 获取总类型下的子类型数量
		 * @param generaCode 总类型code
		 * @return 子类型数量
		 */
		public int getSubclassCount(String generaCode){
			// -1 marks an empty or unknown general code, separating it from 0, which a known type
			// reaches after all its subclasses are removed.
			if (SmallTool.isEmpty(generaCode)){return -1;}
			Map<String,DictionaryItem> subclassMap = dictionaryCacheMap.get(generaCode);
			if (subclassMap == null){ return -1; }
			return subclassMap.size();
		}
		
		/**
		 * 获取总类型下所有子类型
		 * @param generaCode 总类型code
		 * @return 所有子类型
		 */
		public Map<String,String> getSubclassMap(String generaCode){
			if (SmallTool.isEmpty(generaCode)){return null;}
			Map<String,DictionaryItem> subclassMap = dictionaryCacheMap.get(generaCode);
			if (subclassMap == null){ return null; }
			// Builds a new map of subclass code to name, so changes to it do not reach the
			// dictionary; its order follows the inner HashMap.
			Map<String,String> map = new LinkedHashMap<String,String>();
			for (Map.Entry<String, DictionaryItem> entry : subclassMap.entrySet()){
				if (entry==null || entry.getValue()==null){ continue; }
				map.put(entry.getKey(), entry.getValue().name);
			}
			return map;
		}

		/**
		 * 获取总类型下所有子类型名称
		 * @param generaCode 总类型code
		 * @return 全部子类型名称
		 */
		public List<String> getSubclassNameList(String generaCode){
			// Returns null for an unknown type and an empty list for a type whose subclasses were
			// all removed.
			if (SmallTool.isEmpty(generaCode)){return null;}
			Map<String,DictionaryItem> subclassMap = dictionaryCacheMap.get(generaCode);
			if (subclassMap == null){ return null; }
			List<String> list = new ArrayList<String>();
			for (DictionaryItem dictionaryItem : subclassMap.values()){
				if (dictionaryItem==null){ continue; }
				list.add(dictionaryItem.name);
			}
			return list;
		}
		
		/**
		 * 获取子类型名称
		 * @param generaCode 总类型code
		 * @param subclassCode 子类型code
		 * @return 子类型名称
		 */
		public String getSubclassName(String generaCode, String subclassCode){
			if (SmallTool.isEmpty(generaCode) || SmallTool.isEmpty(subclassCode)){return null;}
			Map<String,DictionaryItem> subclassMap = dictionaryCacheMap.get(generaCode);
			if (subclassMap == null){ return null; }
			DictionaryItem dictionaryItem = subclassMap.get(subclassCode);
			if (dictionaryItem == null){ return null; }
			return dictionaryItem.name;
		}
		
		/**
		 * 获取子类型名称
		 * @param subclassFullCode 子类型code （总类型code+分隔符+子类型code）
		 * @return 子类型名称
		 */
		public String getSubclassName(String subclassFullCode){
			if (SmallTool.isEmpty(subclassFullCode)){ return null; }
			String generaCode = subclassCodeMap.get(subclassFullCode);
			if (SmallTool.isEmpty(generaCode)){ return null; }
			String subclassCode = subclassFullCode.substring((generaCode.length()+getDelimiter().length()));
			
			return getSubclassName(generaCode, subclassCode);
		}
		
		/**
		 * 获取子类型值
		 * @param generaCode 总类型code
		 * @param subclassCode 子类型code
		 * @return 子类型值（字典值）
		 */
		public String getSubclassValue(String generaCode, String subclassCode){
			if (SmallTool.isEmpty(generaCode) || SmallTool.isEmpty(subclassCode)){return null;}
			Map<String,DictionaryItem> subclassMap = dictionaryCacheMap.get(generaCode);
			if (subclassMap == null){ return null; }
			DictionaryItem dictionaryItem = subclassMap.get(subclassCode);
			if (dictionaryItem == null){ return null; }
			// Stays null until updateSubclassValue has set it, since addDictionary never assigns a
			// value.
			return dictionaryItem.value;
		}
		
		/**
		 * 获取子类型值
		 * @param subclassFullCode 子类型code （总类型code+分隔符+子类型code）
		 * @return 子类型值（字典值）
		 */
		public String getSubclassValue(String subclassFullCode){
			if (SmallTool.isEmpty(subclassFullCode)){ return null; }
			String generaCode = subclassCodeMap.get(subclassFullCode);
			if (SmallTool.isEmpty(generaCode)){ return null; }
			String subclassCode = subclassFullCode.substring((generaCode.length()+getDelimiter().length()));
			
			return getSubclassValue(generaCode, subclassCode);
		}
		
		/**
		 * 获取总类型下所有子类型code
		 * @param generaCode 总类型code
		 * @return 所有子类型code
		 */
		public List<String> getSubclassCodeList(String generaCode){
			if (SmallTool.isEmpty(generaCode)){return null;}
			Map<String,DictionaryItem> subclassMap = dictionaryCacheMap.get(generaCode);
			if (subclassMap == null){ return null; }
			// Returns a copy of the key set, so the caller can modify the list without altering
			// the dictionary.
			return new ArrayList<String>(subclassMap.keySet());
		}
		
		/**
		 * 根据子类型值获取子类型code
		 * @param generaCode 总类型code
		 * @param subclassValue 子类型值
		 * @return 子类型code
		 */
		public String getSubclassCode(String generaCode, String subclassValue){
			if (SmallTool.isEmpty(generaCode) || SmallTool.isEmpty(subclassValue)){return null;}
			Map<String,DictionaryItem> subclassMap = dictionaryCacheMap.get(generaCode);
			if (subclassMap == null){ return null; }
			DictionaryItem dictionaryItem = null;
			// Linear scan over the type's subclasses; the first item whose value SmallTool.isEqual
			// matches wins, and when values repeat, which code that is depends on HashMap
			// iteration order.
			for (Map.Entry<String, DictionaryItem> entry : subclassMap.entrySet()){
				dictionaryItem = entry.getValue();
				if (dictionaryItem==null){ continue; }
				if (SmallTool.isEqual(dictionaryItem.value, subclassValue)) {
					return entry.getKey(); 	// 返回子类型code
				}
			}
		
			return null;
		}
		
		/**
		 * 根据子类型完整code获取子类型code （以子类型code作为子类型值查找）
		 * @param subclassFullCode 子类型code （总类型code+分隔符+子类型code）
		 * @return 子类型code
		 */
		public String getSubclassCode(String subclassFullCode){
			if (SmallTool.isEmpty(subclassFullCode)){ return null; }
			String generaCode = subclassCodeMap.get(subclassFullCode);
			if (SmallTool.isEmpty(generaCode)){ return null; }
			String subclassCode = subclassFullCode.substring((generaCode.length()+getDelimiter().length()));
			
			// The parsed subclass code is passed as the value to search for: "CODE_TYPE_SYS"
			// returns the code in CODE_TYPE whose value equals "SYS", which need not be SYS
			// itself.
			return getSubclassCode(generaCode, subclassCode);
		}
		
		/**
		 * 获取字典子类型完整code
		 * @param generaCode 总类型code
		 * @param subclassValue 子类型值
		 * @return 字典子类型完整code
		 */
		public String getSubclassFullCodeByValue(String generaCode, String subclassValue){
			if (SmallTool.isEmpty(generaCode) || SmallTool.isEmpty(subclassValue)){ return null; }
			// Works in two passes: the value is first resolved to a subclass code by the scan
			// above, and only a found code is joined into a full key.
			String subclassCode = getSubclassCode(generaCode, subclassValue);
			if (SmallTool.isEmpty(subclassCode)){ return null; }
			return new StringBuilder(generaCode).append(getDelimiter()).append(subclassCode).toString();
		}

		/**
		 * 获取字典子类型完整code
		 * @param generaCode 总类型code
		 * @param subclassCode 子类型code
		 * @return 字典子类型完整code
		 */
		public String getSubclassFullCodeByCode(String generaCode, String subclassCode){
			if (SmallTool.isEmpty(generaCode) || SmallTool.isEmpty(subclassCode)){ return null; }
			// Only joins the strings; it does not check that the subclass was ever added.
			return new StringBuilder(generaCode).append(getDelimiter()).append(subclassCode).toString();
		}
		
		
		

		/**
		 * 字典项
		 */
		static class DictionaryItem{
			
			/** 名称 */
			public String name;
			/** 值 */
			public String value;
			
			@Override
			public String toString(){
				// DataDictionary.toString prints the nested maps through this method, so each item
				// shows as [name=..., value=...].
				return new StringBuilder("[name=").append(name).append(", value=").append(value).append("]").toString();
			}
		}
		
		/**
		 * 测试用 main 函数
		 * @param args 参数
		 * @throws Exception 异常
		 */
		public static void main(String[] args) throws Exception {
			// The codes contain "_" and the delimiter is also "_", which shows that full-code
			// lookup relies on the index rather than on splitting the string.
			DataDictionary dataDictionary = new DataDictionary("_");
			dataDictionary.addDictionary("CODE_TYPE", "SYS", "系统代码");
			dataDictionary.addDictionary("CODE_TYPE", "PHONE", "手机代码");
			dataDictionary.addDictionary("GROUP_TYPE", "SJ", "省级");
			dataDictionary.addDictionary("GROUP_TYPE", "SSJ", "市级");
			
			// Resolves "CODE_TYPE_SYS" through the index to CODE_TYPE and SYS, then prints that
			// subclass name.
			System.out.println(dataDictionary.getSubclassName("CODE_TYPE_SYS"));
			
			System.out.println(dataDictionary.getSubclassMap("GROUP_TYPE"));
		}

		/**
		 * override
		 * @see Object#toString()
		 */
		@Override
		public String toString() {
			// Prints only the nested general-to-subclass map; the full-code index is not included.
			return dictionaryCacheMap.toString();
		}

		/**
		 * get delimiter
		 * @return delimiter
		 */
		public String getDelimiter() {
			// Every full-code build and parse goes through this method, so a missing delimiter
			// counts as zero characters both when keys are joined and when they are split again.
			if (SmallTool.isEmpty(delimiter)){ return ""; }
			return delimiter;
		}
}
