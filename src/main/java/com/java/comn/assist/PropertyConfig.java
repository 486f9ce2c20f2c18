/*
 * Keeps configuration as a key-to-value cache filled from properties files, classpath resources,
 * maps or a stored object file, and tells listeners which keys changed. Each mutating path
 * compares an incoming value with the cached one via SmallTool.isEqual and collects only the
 * differing keys. It then passes that list to informConfigListener, which calls PropertyListener
 * instances for their single key and PropertyConfigListener instances for the keys that pass their
 * filter. Loaded files are watched through their parent directory, so a modified file is read
 * again and merged the same way.
 */
package com.java.comn.assist;

import com.java.comn.event.InformListener;
import com.java.comn.util.CharsetUtil;
import com.java.comn.util.ClassUtil;
import com.java.comn.util.FileUtil;
import com.java.comn.util.ObjFileUtil;
import com.java.comn.util.ObjUtil;
import com.java.comn.util.SmallTool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * <p>
 * 配置形式定义(各属性项),  例如:<br>
 * aaa=1 <br>
 * bbb=xccc <br>
 * 
 * <p>
 * key定义内容支持中文
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class PropertyConfig {
	
	/**
	 * 配置文件集合
	 */
	private Set<String> filePathSet = new HashSet<>();
	
	/**
	 * 文件监听路径集合
	 */
	private Set<String> monitorFilePathSet = new HashSet<>();
	
	// Raw values by key, kept in first-insertion order, which for a loaded file is its entry
	// order.
	private HashMap<String, Object> cacheMap = new LinkedHashMap<>();
	
	public PropertyConfig(String... resourcePath) {
		super();
		for (int i = 0; resourcePath!=null && i < resourcePath.length; i++) {
			this.addPropertieFile(resourcePath[i]);
		}
	}
	
	// The listener is registered before the files load, so the keys of the first load reach it as
	// changes. A later path that overrides a key reports that key again.
	public PropertyConfig(PropertyConfigListener propertyConfigListener, String... resourcePath) {
		super();
		this.listener(propertyConfigListener);
		for (int i = 0; resourcePath!=null && i < resourcePath.length; i++) {
			this.addPropertieFile(resourcePath[i]);
		}
	}
	
	// The key-list listener is also registered before loading, so the initial load reaches it when
	// it touches any key in keyList.
	public PropertyConfig(List<String> keyList, IPropertyConfigListener iPropertyConfigListener, String... resourcePath) {
		super();
		this.listener(keyList, iPropertyConfigListener);
		for (int i = 0; resourcePath!=null && i < resourcePath.length; i++) {
			this.addPropertieFile(resourcePath[i]);
		}
	}

	public static void main(String[] args) {
	}
	
	/**
	 * 获取值
	 * @param key 
	 * @return String
	 */
	public String getValue(String key) {
		return getValue(key, String.class);
	}
	
	/**
	 * 获取值
	 * @param key
	 * @param defaultValue
	 * @return String
	 */
	public String getValue(String key, String defaultValue) {
		return getValue(key, String.class, defaultValue);
	}
	
	/**
	 * 获取值
	 * @param key
	 * @param defaultValue
	 * @return Boolean
	 */
	public Boolean getValue(String key, Boolean defaultValue) {
		return getValue(key, Boolean.class, defaultValue);
	}
	
	/**
	 * 获取值
	 * @param key
	 * @param defaultValue
	 * @return Float
	 */
	public Float getValue(String key, Float defaultValue) {
		return getValue(key, Float.class, defaultValue);
	}
	
	/**
	 * 获取值
	 * @param key
	 * @param defaultValue
	 * @return Double
	 */
	public Double getValue(String key, Double defaultValue) {
		return getValue(key, Double.class, defaultValue);
	}
	
	/**
	 * 获取值
	 * @param key
	 * @param defaultValue
	 * @return Byte
	 */
	public Byte getValue(String key, Byte defaultValue) {
		return getValue(key, Byte.class, defaultValue);
	}
	
	/**
	 * 获取值
	 * @param key
	 * @param defaultValue
	 * @return Short
	 */
	public Short getValue(String key, Short defaultValue) {
		return getValue(key, Short.class, defaultValue);
	}
	
	/**
	 * 获取值
	 * @param key
	 * @param defaultValue
	 * @return Integer
	 */
	public Integer getValue(String key, Integer defaultValue) {
		return getValue(key, Integer.class, defaultValue);
	}
	
	/**
	 * 获取值
	 * @param key
	 * @param defaultValue
	 * @return Long
	 */
	public Long getValue(String key, Long defaultValue) {
		return getValue(key, Long.class, defaultValue);
	}
	
	/**
	 * 获取值
	 * @param key
	 * @param defaultValue
	 * @return Date
	 */
	public Date getValue(String key, Date defaultValue) {
		return getValue(key, Date.class, defaultValue);
	}
	
	/**
	 * 获取值
	 * @param key
	 * @param defaultValue
	 * @return Character
	 */
	public Character getValue(String key, Character defaultValue) {
		return getValue(key, Character.class, defaultValue);
	}
	
	/**
	 * 获取值
	 * @param key
	 * @param clazz
	 * @return <M>
	 */
	public <M> M getValue(String key, Class<M> clazz) {
		return getValue(key, clazz, null);
	}
	
	/**
	 * 获取值
	 * @param key
	 * @param clazz
	 * @param defaultValue
	 * @return <M>
	 */
	public <M> M getValue(String key, Class<M> clazz, M defaultValue) {
		// An empty key yields only the converted default. Otherwise the raw cached value, which is
		// a String when it came from a file, is handed with clazz and defaultValue to
		// ObjUtil.valueConvert.
		if(SmallTool.isEmpty(key)) {
			return ObjUtil.defaultValueConvert(clazz, defaultValue);
		}
		return ObjUtil.valueConvert(cacheMap.get(key), clazz, defaultValue);
	}
	
	/**
	 * 获取全部属性
	 */
	public Map<String, Object> getAllProperty() {
		// A copy, so callers cannot change the cache through it; as a HashMap it does not keep the
		// key order.
		return new HashMap<>(cacheMap);
	}
	
	/**
	 * 获全部键
	 */
	public Set<String> getAllKey() {
		// The cache's live key view, not a copy.
		return cacheMap.keySet();
	}
	
	/**
	 * 添加属性
	 * @param key
	 * @param value
	 * 
	 * @return 成功true  失败false
	 */
	public boolean addProperty(String key, Object value) {
		if(SmallTool.isEmpty(key)) {
			return false;
		}
		// Only a changed value is stored and reported; putting the same value again returns false
		// and notifies no one.
		if(!SmallTool.isEqual(cacheMap.get(key), value)) {
			Set<String> set = new HashSet<>();
			cacheMap.put(key, value);
			set.add(key);
			informConfigListener.execute(new ArrayList<>(set));
			return true;
		}
		return false;
	}
	
	/**
	 * 添加属性
	 * @param properties
	 * 
	 * @return 成功true  失败false
	 */
	public boolean addProperty(Properties properties) {
		if(properties==null) return false;
		Set<String> set = new HashSet<>();
		String key = null;
		Object value = null;
		// Keys become strings and empty ones are skipped. A value is stored only when it differs
		// from the cached one and is null or Serializable, so other values are dropped without
		// notice. All changed keys go out in one notification, or none if nothing changed.
		for (Map.Entry<Object, Object> entry : properties.entrySet()) {
			key = SmallTool.toString(entry.getKey(), null);
			if(SmallTool.isEmpty(key)) continue;
			value = entry.getValue();
			if(!SmallTool.isEqual(cacheMap.get(key), value) && (value==null || (value instanceof Serializable))) {
				set.add(key);
				cacheMap.put(key, value);
			}
		}
		if(set.size()==0) return false;
		informConfigListener.execute(new ArrayList<>(set));
		return true;
	}
	
	/**
	 * 添加属性
	 * @param data
	 * 
	 * @return 成功true  失败false
	 */
	public boolean addProperty(Map<String, Object> data) {
		if(data==null) return false;
		Set<String> set = new HashSet<>();
		String key = null;
		Object value = null;
		// Same rules as the Properties overload: empty keys are skipped, and only changed values
		// that are null or Serializable are stored, with one notification per batch.
		for (Map.Entry<String, Object> entry : data.entrySet()) {
			key = entry.getKey();
			if(SmallTool.isEmpty(key)) continue;
			value = entry.getValue();
			if(!SmallTool.isEqual(cacheMap.get(key), value) && (value==null || (value instanceof Serializable))) {
				set.add(key);
				cacheMap.put(key, value);
			}
		}
		if(set.size()==0) return false;
		informConfigListener.inform(new ArrayList<>(set));
		return true;
	}

	/**
	 * 移除属性
	 * @param key 一次性可提交多个键
	 * 
	 * @return 成功true  失败false
	 */
	public boolean removeProperty(String... key) {
		if(key==null || key.length==0) return false;
		Set<String> set = new HashSet<>();
		// Keys that are not cached are ignored, so a call naming none of them returns false
		// without notifying.
		for (int i = 0; i < key.length; i++) {
			if(cacheMap.containsKey(key[i])) {
				cacheMap.remove(key[i]);
				set.add(key[i]);
			}
		}
		if(set.size()==0) return false;
		informConfigListener.inform(new ArrayList<>(set));
		return true;
	}
	
	/**
	 * 移除全部属性
	 * 
	 * @return 成功true  失败false
	 */
	public boolean removeAllProperty() {
		// The keys are copied before clear, because listeners need the removed names and the
		// cache's own view is empty afterwards.
		Set<String> set = new HashSet<>(cacheMap.keySet());
		cacheMap.clear();
		if(set.size()==0) return false;
		
		informConfigListener.inform(new ArrayList<>(set));
		return true;
	}
	
	/**
	 * 添加config properties文件路径, 示例: 
	 * <p>
	 * String path = "com/config.properties" = 读取classpath路径下的文件 <br>
	 * String path = "config.properties" = 读取当前工程下的文件 <br>
	 * 
	 * @param resourcePath 资源路径标识符
	 * @return
	 */
	public boolean addPropertieFile(String resourcePath) {
		
		// Lookup order is the path as given, then under ClassUtil.getRootPath(), then as a
		// resource file; the first regular file found is loaded and watched. Failing that, a
		// resource stream is read once without watching. Finding a file returns true even when
		// fileToProperties returns false.
		File file = FileUtil.getFile(resourcePath);
		if(file==null) file = FileUtil.getFile(ClassUtil.getRootPath()+ File.separator + resourcePath);
		if(file==null)file = FileUtil.getResourceFile(resourcePath);
		if(file!=null && file.isFile()) {
			this.fileToProperties(file);
			return true;
		}
		
		InputStream inputStream = FileUtil.getResourceStream(resourcePath);
		if(inputStream!=null) {
			return this.streamToProperties(inputStream);
		}
		
		System.err.println("添加属性文件不存在>" + resourcePath);
		return false;
	}
	
	/**
	 * 文件转属性
	 * @param file
	 * @return
	 */
	public boolean fileToProperties(File file) {
		// An empty file is rejected before a stream is opened, so it neither changes the cache nor
		// gets watched.
		if(file==null || !file.isFile() || file.length()==0){
			return false;
		}
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(file);
			String filePath = file.getCanonicalPath();
			String monitorFilePath = file.getParentFile().getCanonicalPath();
			// The canonical path is recorded because the watcher sees changes for the whole
			// directory and must reload only files loaded here.
			this.filePathSet.add(filePath);
			// Each directory gets one watcher. startMonitor records its canonical path in
			// monitorFilePathSet, and isContinueMonitor keeps it running only while that path
			// stays in the set.
			if(!this.monitorFilePathSet.contains(monitorFilePath)) {
				//监听文件变化
				FileUtil.fileMonitor(file.getParentFile(), new FileUtil.FileMonitorCallback() {
					@Override
					public void fileChange(WatchService service, WatchEvent.Kind<?> kind, String changePath) throws Exception {
						// A reload merges through streamToProperties: keys deleted from the file
						// keep their last cached value, and only added or changed keys notify. An
						// empty file is ignored, so truncating it leaves the cache as it was.
						File file = FileUtil.getFile(changePath);
						if(file==null || !file.isFile() || file.length()==0){
							return;
						}
						if(filePathSet.contains(file.getCanonicalPath())) {
							streamToProperties(FileUtil.getFileInStream(changePath));
						}
					}
					@Override
					public boolean isContinueMonitor(WatchService service, String filePath) {
						return monitorFilePathSet.contains(monitorFilePath);
					}
					@Override
					public boolean startMonitor(WatchService service, String filePath) {
						monitorFilePathSet.add(monitorFilePath);
						return true;
					}
				}, StandardWatchEventKinds.ENTRY_MODIFY);
			}
			return this.streamToProperties(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			FileUtil.closeStream(inputStream);
		}
	}
	
	/**
	 * 流转属性
	 * @param inputStream
	 * @return
	 */
	public boolean streamToProperties(InputStream inputStream) {
		if(inputStream==null){
			return false;
		}
		
		UnicodeReader reader = null;
		try {
			reader = new UnicodeReader(inputStream, CharsetUtil.UTF_8);
			
			// OrderedProperties yields entries in file order, so new keys enter the ordered cache
			// in that order.
			Properties prop = new OrderedProperties();
			prop.load(reader);
			
			Set<String> set = new HashSet<>();
			Iterator<Map.Entry<Object, Object>> iter = prop.entrySet().iterator();
			Map.Entry<Object, Object> entry = null;
			String key = null;
			Object value = null;
			while (iter.hasNext()) {
				entry = iter.next();
				if(entry==null) continue;
				// Keys are trimmed and blank ones dropped. An entry is stored only when its value
				// differs from the cached one, and its key is kept for a single notification at
				// the end.
				key = SmallTool.toString(entry.getKey(), "").trim();
				if(SmallTool.isEmpty(key)) continue;
				value = entry.getValue();
				if(!SmallTool.isEqual(cacheMap.get(key), value)){
					set.add(key);
					cacheMap.put(key, value);
				}
			}
			
			// A readable stream returns true even when nothing changed; false means reading or
			// parsing threw.
			if(set.size()==0) return true;
			informConfigListener.inform(new ArrayList<>(set));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			FileUtil.closeStream(reader);
		}
		return false;
	}
	
	/**
	 * 属性文件转Map
	 * @param file
	 * @return
	 */
	public static Map<String, Object> propertiesFileToMap(File file) {
		// Static and separate from any cache: each key is prefixed with
		// FileUtil.getFileNameWithoutExt of the file path and a dot. Blank keys and null values
		// are skipped. A missing file or a read error returns the map as built so far.
		Map<String, Object> propertieMap = new LinkedHashMap<>();
		
		if(file==null || !file.isFile()){
			return propertieMap;
		}
		try {
			String fileName = FileUtil.getFileNameWithoutExt(file.getCanonicalPath());
			Properties prop = new OrderedProperties();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), CharsetUtil.UTF_8))) {
				prop.load(reader);
			}
			Iterator<Map.Entry<Object, Object>> iter = prop.entrySet().iterator();
			Map.Entry<Object, Object> entry = null;
			String key = null;
			Object value = null;
			while (iter.hasNext()) {
				entry = iter.next();
				if(entry==null) continue;
				key = SmallTool.toString(entry.getKey(), "").trim();
				if(SmallTool.isEmpty(key)) continue;
				value = entry.getValue();
				if(value==null) continue;
				propertieMap.put(fileName+ "." +key, value);
			}
			
			return propertieMap;
		} catch (Exception e) {
			e.printStackTrace();
			return propertieMap;
		}
	}
	
	/**
	 * 持久化存储到文件中
	 * @param filePath
	 */
	public boolean writeStore(String filePath){
		return ObjFileUtil.writeObject(filePath, this.cacheMap);
	}
	
	/**
	 * 读取上次缓存持久化内容
	 * @param filePath
	 */
	public boolean readStore(String filePath) {
		// The stored map is merged through addProperty(Map), so only differing values are stored
		// and reported, and keys absent from the store stay untouched.
		Map<String, Object> map = ObjFileUtil.readObject(filePath, GenericClazz.getMapClazz());
		if(map!=null) {
			this.addProperty(map);
			return true;
		}
		return false;
	}
	
	
	/**
	 * 属性监听
	 * @param propertyListener
	 */
	public <V> boolean listener(PropertyListener<V> propertyListener) {
		if(propertyListener==null || SmallTool.isEmpty(propertyListener.getKey())) return false;
		// The listener gets onChange once right away with the current value or its default and
		// remembers it. Later dispatches fire only when the converted value differs from that.
		V value = this.getValue(propertyListener.getKey(), propertyListener.getGenericClass(), propertyListener.getDefaultValue());
		propertyListener.onChange(value);
		propertyListener.value = value;
		return this.informConfigListener.addListener(propertyListener);
	}
	
	/**
	 * 属性监听
	 * @param key
	 * @param defaultValue
	 * @param iPropertyListener
	 * @return
	 */
	public <V> PropertyListener<V> listener(String key, V defaultValue, IPropertyListener<V> iPropertyListener) {
		if(SmallTool.isEmpty(key) || iPropertyListener==null) return null;
		// Wraps the callback in a PropertyListener that takes its value type from the callback.
		// The method returns null when the key is empty, the callback is null or the dispatcher
		// does not add it.
		PropertyListener<V> propertyListener = new PropertyListener<V>(key, defaultValue) {
			@Override
			public void onChange(V value) {
				iPropertyListener.onChange(value);
			}
			@Override
			public Class<V> getGenericClass() {
				return iPropertyListener.getGenericClass();
			}
		};
		V value = this.getValue(key, iPropertyListener.getGenericClass(), defaultValue);
		propertyListener.onChange(value);
		propertyListener.value = value;
		boolean isListener = this.informConfigListener.addListener(propertyListener);
		return isListener?propertyListener:null;
	}
	
	/**
	 * 属性监听移除
	 * @param propertyListener
	 */
	public boolean removeListener(PropertyListener<?> propertyListener) {
		if(propertyListener==null) return false;
		return this.informConfigListener.removeListener(propertyListener);
	}
	
	/**
	 * 属性监听
	 * @param propertyConfigListener
	 */
	public boolean listener(PropertyConfigListener propertyConfigListener) {
		if(propertyConfigListener==null) return false;
		return this.informConfigListener.addListener(propertyConfigListener);
	}
	
	/**
	 * 属性监听
	 * @param keyList
	 * @param iPropertyConfigListener
	 * @return
	 */
	public PropertyConfigListener listener(List<String> keyList, IPropertyConfigListener iPropertyConfigListener) {
		if(keyList==null || keyList.size()==0 || iPropertyConfigListener==null) return null;
		// filterProperty runs while this object is constructed and fills the filter with keyList,
		// so the listener hears only changes touching those keys.
		PropertyConfigListener propertyConfigListener = new PropertyConfigListener() {
			@Override
			public Set<String> filterProperty(Set<String> keySet) {
				keySet.addAll(keyList);
				return keySet;
			}
			@Override
			public void onPropertyChange(PropertyConfig propertyConfig, List<String> changeKeySet) {
				iPropertyConfigListener.onPropertyChange(propertyConfig, changeKeySet);
			}
		};
		boolean isListener = this.informConfigListener.addListener(propertyConfigListener);
		return isListener?propertyConfigListener:null;
	}
	
	/**
	 * 属性监听移除
	 * @param propertyConfigListener
	 */
	public boolean removeListener(PropertyConfigListener propertyConfigListener) {
		if(propertyConfigListener==null) return false;
		return this.informConfigListener.removeListener(propertyConfigListener);
	}
	
	/**
	 * 移除全部属性监听
	 */
	public void removeAllListener() {
		this.informConfigListener.removeAllListener();
	}
	
	/**
	 * 获取监听数量
	 * @return
	 */
	public int listenerCount() {
		return this.informConfigListener.getListenerCount();
	}
	
	// Field initializers run before any constructor body, so this dispatcher exists when the
	// constructors register listeners and load files. It receives each listener with the list of
	// changed keys and routes it by listener type.
	private InformListener<Object, String> informConfigListener = new InformListener<Object, String>() {
		private Class<PropertyListener<Object>> propertyListenerClazz = new GenericClazz<PropertyListener<Object>>(){}.getClazz();
		@SuppressWarnings("unchecked")
		@Override
		public void onInform(Object listener, List<String> param) {
			if(param.size()==0) return;
			//简单键监听
			if(listener instanceof PropertyListener){
				PropertyListener<Object> pl = ObjUtil.valueConvert(listener, this.propertyListenerClazz, null);
				// A single-key listener reacts only when its key is in the list and its value type
				// resolves to a class. The value is read again as that type, and onChange fires
				// only if it differs from the listener's current value or default. For example, an
				// Integer listener holding 8080 whose key's text becomes 9090 gets onChange(9090)
				// and then holds 9090.
				if(!SmallTool.isEmpty(pl.getKey()) && param.contains(pl.getKey())) {
					Class<Object> clazz = pl.getGenericClass();
					if(clazz==null) return;
					Object value = getValue(pl.getKey(), clazz, pl.getDefaultValue());
					if(!SmallTool.isEqual(pl.getValue(), value)) {
						pl.onChange(value);
						pl.value = value;
					}
				}
			}else if(listener instanceof PropertyConfigListener){
				PropertyConfigListener pcl = (PropertyConfigListener) listener;
				
				// Duplicates are removed. A non-null filter passes only the changed keys inside it
				// and skips the call when none match, so an empty filter set hears nothing; a null
				// filter passes every changed key.
				List<String> paramList = param.stream().distinct().collect(Collectors.toList());
				Set<String> filterKeySet = pcl.filterKeySet;
				if(filterKeySet!=null) {
					List<String> tempList = new ArrayList<>();
					tempList.addAll(paramList);
					tempList.retainAll(filterKeySet);
					if(tempList.size()>0) {
						pcl.onPropertyChange(PropertyConfig.this, tempList);
					}
				}else {
					pcl.onPropertyChange(PropertyConfig.this, paramList);
				}
			}
		}
	};
	
	/**
	 * 属性监听
	 */
	@FunctionalInterface
	public static interface IPropertyListener<V>{
		
		/**
		 * 属性值变化触发
		 * @param value
		 */
		void onChange(V value);
		
		/**
		 * Resolves type argument 0 of IPropertyListener from the implementing class; dispatch
		 * skips the listener if this is null.
		 */
		default Class<V> getGenericClass() {
			return ClassUtil.getGenericityClass(IPropertyListener.class, this.getClass(), 0);
		}
		
	}
	
	/**
	 * 属性监听
	 */
	public static abstract class PropertyListener<V>{
		
		private String key;
		/**
		 * The last value delivered to onChange, written by PropertyConfig; null until the first
		 * delivery.
		 */
		private V value;
		private V defaultValue;
		
		public PropertyListener(String key) {
			super();
			this.key = key;
		}
		
		public PropertyListener(String key, V defaultValue) {
			super();
			this.key = key;
			this.defaultValue = defaultValue;
		}
		
		/**
		 * 属性值变化触发
		 * @param value
		 */
		public abstract void onChange(V value);
		
		/**
		 * 获取键
		 * @return
		 */
		public String getKey() {
			return key;
		}
		
		/**
		 * 获取泛型对象
		 * @return
		 */
		public Class<V> getGenericClass(){
			return ClassUtil.getGenericityClass(PropertyListener.class, this.getClass(), 0);
		}

		public V getDefaultValue() {
			return defaultValue;
		}
		public void setDefaultValue(V defaultValue) {
			this.defaultValue = defaultValue;
		}
		
		/**
		 * 获取属性
		 * @return
		 */
		public V getValue() {
			// Dispatch compares new values with this, so a null or undelivered value compares as
			// the default.
			if(value!=null) return value;
			return this.getDefaultValue();
		}
	}
	
	/**
	 * 属性监听
	 */
	public static abstract class PropertyConfigListener{
		
		/**
		 * 属性过滤，返回指定 key 用于监听指定对象的变化。
		 * @param keySet
		 * @return
		 */
		public Set<String> filterProperty(Set<String> keySet) {
			// Returning null, the default, delivers every changed key. An override returns the
			// keys to watch, usually by filling the given empty set.
			return null;
		}
		
		/**
		 * 属性值变化触发
		 * @param changeKeySet 变化的key
		 */
		public abstract void onPropertyChange(PropertyConfig propertyConfig, List<String> changeKeySet);
		
		/**
		 * Computed once during construction and edited afterwards only by the methods below.
		 */
		private Set<String> filterKeySet = filterProperty(new HashSet<>());

		public Set<String> getFilterKeySet() {
			return filterKeySet;
		}
		
		public void addFilterKey(String key) {
			if(SmallTool.isEmpty(key)) return;
			if(filterKeySet==null) {
				// Adding to a null filter creates one, so the listener switches from all keys to
				// just this key.
				filterKeySet = new HashSet<>();
			}
			filterKeySet.add(key);
		}
		
		public void removeFilterKey(String key) {
			if(SmallTool.isEmpty(key)) return;
			if(filterKeySet!=null) {
				filterKeySet.remove(key);
			}
		}
		
		public void deleteFilterKeySet() {
			// Null again, so every changed key is delivered.
			this.filterKeySet = null;
		}
		
	}
	
	@FunctionalInterface
	public static interface IPropertyConfigListener {
		
		/**
		 * 属性值变化触发
		 * @param propertyConfig
		 * @param changeKeySet 变化的key
		 */
		void onPropertyChange(PropertyConfig propertyConfig, List<String> changeKeySet);
		
	}
	
}
