/*
 * Wraps one dom4j Document so callers can load XML from a path, file or stream, query it by XPath
 * with values converted to a requested class, edit it, and turn it into bytes, a string, a map or
 * JSON. Loading through reload(File) also registers a file monitor whose callback reparses the
 * file when its MD5 changes. A stream load or setDocument clears the watched path and stops that
 * monitor. Successful loads and edits call informChange, and its onInform gives a listener
 * onChange only when the document or XPath value it last saw differs. The static query helpers
 * work on any Document or Element and turn XPath errors into null.
 */
package com.java.comn.assist;

import com.java.comn.event.InformListener;
import com.java.comn.security.MD5Util;
import com.java.comn.util.CharsetUtil;
import com.java.comn.util.ClassUtil;
import com.java.comn.util.FileUtil;
import com.java.comn.util.JacksonUtil;
import com.java.comn.util.ObjUtil;
import com.java.comn.util.SmallTool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * 操作dom4j包的辅助工具, 比如监听文件的变化等
 */
public class Dom4jProxy {
	/**
	 * Path handed over by the monitor's startMonitor callback for the file currently loaded; null
	 * after a stream load or setDocument. reload(File) compares it with a file's canonical path so
	 * it does not register a second monitor for the same file, and the monitor callbacks compare
	 * it with changed paths.
	 */
	private String filePath;
	/**
	 * WatchService received in startMonitor; non-null means a watch is active. stopFileWatch
	 * closes it and sets it back to null.
	 */
	private WatchService fileWatch;
	/**
	 * Stays null until a successful parse, a setDocument call, or the first getDocument call,
	 * which creates an empty document.
	 */
	private Document document;

	/**创建document时需要注意文本编码*/
	public Dom4jProxy() {
	}

	/**创建document时需要注意文本编码*/
	public Dom4jProxy(String xmlPath) {
		// The load result is ignored here, so a missing or unparsable path leaves document null
		// until getDocument creates an empty one.
		reload(xmlPath);
	}

	/**
	 * Registering calls getDocument, so with nothing loaded this creates an empty document and the
	 * listener's first onChange receives that.
	 */
	public Dom4jProxy(DocumentListener documentListener) {
		listener(documentListener);
	}

	/**
	 * The document is loaded before the listener is registered, so the listener's initial onChange
	 * gets the parsed document rather than a freshly created empty one.
	 */
	public Dom4jProxy(String xmlPath, DocumentListener documentListener) {
		reload(xmlPath);
		listener(documentListener);
	}

	public Dom4jProxy(IDocumentListener iDocumentListener) {
		listener(iDocumentListener);
	}

	public Dom4jProxy(String xmlPath, IDocumentListener iDocumentListener) {
		reload(xmlPath);
		listener(iDocumentListener);
	}

	/**创建document时需要注意文本编码*/
	public Dom4jProxy(InputStream xmlIn) {
		// Stream loads pass isFromFile as false, so no file watch is kept and filePath stays null.
		reload(false, xmlIn);
	}

	public Dom4jProxy(InputStream xmlIn, DocumentListener documentListener) {
		reload(false, xmlIn);
		listener(documentListener);
	}

	public Dom4jProxy(InputStream xmlIn, IDocumentListener iDocumentListener) {
		reload(false, xmlIn);
		listener(iDocumentListener);
	}

	/**
	 * 关闭文件监听.需要调用 FileUtil.fileMonitor(...)
	 */
	public boolean stopFileWatch() {
		// Returns false when no watch exists or closing throws; when closing throws, fileWatch
		// keeps its old value.
		if (fileWatch == null) {
			return false;
		} else {
			try {
				fileWatch.close();
				fileWatch = null;
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
	}

	/**
	 * 是否在监听文件
	 * 
	 * @return
	 */
	public boolean fileIsOnWatch() {
		if (fileWatch != null) {
			return true;
		}
		return false;
	}

	/**
	 * 返回正在被 fileWatch 监听的文件绝对路径
	 * 
	 * @return
	 */
	public String getWatchFilePath() {
		// Set only by the monitor's startMonitor callback and cleared by stream loads and
		// setDocument; null means the document is not tied to a watched file.
		return filePath;
	}

	/**
	 * 重新载入文件
	 * 
	 * @param filePath
	 * @return
	 */
	public boolean reload(String filePath) {
		// Lookup order: the path as given, then relative to ClassUtil.getRootPath(), then as a
		// classpath resource file. The first regular file found goes through reload(File) and gets
		// a watch. Returns false for an empty path or when nothing is found.
		if (SmallTool.isEmpty(filePath)) {
			return false;
		}

		File file = FileUtil.getFile(filePath);
		if (file == null) {// window下第一个字符是盘符的(如:c:/a/ab.xml),不需要判断是否为绝对路径
			// The root path and File.separator are put in front, so conf/a.xml is looked up as
			// root + separator + conf/a.xml.
			file = FileUtil.getFile(ClassUtil.getRootPath() + File.separator + filePath);
		}
		if (file == null) {// 判断是否类路径中包含
			file = FileUtil.getResourceFile(filePath);
		}
		// A regular file found here ends the search. If it is empty or fails to parse, false is
		// returned and the resource-stream fallback below is not tried.
		if (file != null && file.isFile()) {
			return reload(file);
		}

		// Reached only when no regular file was found. The stream is parsed with isFromFile false,
		// so a successful load stops any existing watch and clears filePath.
		InputStream inputStream = FileUtil.getResourceStream(filePath);
		if (inputStream != null) {
			return reload(false, inputStream);
		}
		return false;
	}

	/**
	 * 重新载入文件
	 * 
	 * @param file
	 * @return
	 */
	public boolean reload(File file) {
		// A zero-length file is refused before it is opened, so an empty file never replaces the
		// current document.
		if (file == null || !file.isFile() || file.length() == 0L) {
			return false;
		}

		FileInputStream fileIn = null;
		try {
			fileIn = new FileInputStream(file);
			// A new monitor is registered only when the canonical path differs from the watched
			// one; reloading the file already being watched reuses the existing watch.
			if (!SmallTool.isEqualNotNull(this.getWatchFilePath(), file.getCanonicalPath())) {
				// 根据文件路径监听文件变化
				FileUtil.fileMonitor(file, new FileUtil.FileMonitorCallback() {

					// MD5 of the content this callback last reloaded successfully. It starts null
					// and changes only after a successful reload, so content that failed to parse
					// is hashed and tried again on the next event.
					private String verifyValue;

					@Override
					public boolean startMonitor(WatchService wather, String filePath) {
						// Any earlier watch is closed before the new WatchService is adopted, so
						// the proxy holds one watch at a time.
						stopFileWatch();
						fileWatch = wather;
						Dom4jProxy.this.filePath = filePath;
						return true;
					}

					@Override
					public void fileChange(WatchService wather, WatchEvent.Kind<?> wk, String changePath) throws Exception {
						// Events for other paths, or for a file that is no longer the watched one,
						// are ignored.
						if (SmallTool.isEqual(getWatchFilePath(), changePath)) {

							// 验证文件是否变化,通过MD5算法进行验证
							File file = FileUtil.getFile(changePath);
							// An empty or missing file is skipped, and the current document stays
							// in place until a later event brings content.
							if (file == null || !file.isFile() || file.length() == 0L) {
								return;
							}

							String verifyValue = MD5Util.md5(file);
							// Hashing filters repeated MODIFY events: if one save raises two
							// events, the second finds the same MD5 and neither reparses nor
							// notifies listeners.
							if (!SmallTool.isEqualNotNull(this.verifyValue, verifyValue)) {
								// isFromFile true keeps the watch alive; the stream from
								// getFileInStream is closed in reload's finally block.
								if (reload(true, FileUtil.getFileInStream(changePath))) {
									this.verifyValue = verifyValue;
								}
							}
						}
					}

					@Override
					public boolean isContinueMonitor(WatchService wather, String filePath) {
						// Once filePath changes, or is cleared by a stream load or setDocument,
						// this returns false so the monitor for the old file can stop.
						return SmallTool.isEqual(getWatchFilePath(), filePath);
					}

				}, StandardWatchEventKinds.ENTRY_MODIFY);
			}
			// isFromFile true keeps the filePath and watch that were just set up.
			return reload(true, fileIn);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// reload(boolean, InputStream) also closes this stream; this close covers exceptions
			// thrown before that call is reached.
			FileUtil.closeStream(fileIn);
		}
	}

	/**
	 * 重新载入文件.<br>
	 * 注意: 不支持文件监听
	 * 
	 * @param xmlIn
	 * @return
	 */
	public boolean reload(InputStream xmlIn) {
		// A successful stream load also stops any file watch and forgets filePath, because it goes
		// through isFromFile false.
		return reload(false, xmlIn);
	}

	private boolean reload(boolean isFromFile, InputStream xmlIn) {
		try {
			if (xmlIn == null) {
				return false;
			}

			// The three features below switch off external general entities, external parameter
			// entities and external DTD loading, so the parser does not fetch content referenced
			// from outside the given stream.
			SAXReader reader = new SAXReader();
			// 禁止解析外部实体
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// read throws on malformed XML; the catch then returns false, and the previous
			// document, path and watch stay as they were.
			Document document = reader.read(xmlIn);
			if (document == null) {
				return false;
			}
			this.document = document;
			// Only non-file loads drop the watch; file loads keep it because the monitor was set
			// up just before parsing.
			if (!isFromFile) {
				filePath = null;
				stopFileWatch();
			}

			// Listeners are told only after the new document is stored, so onInform reads the new
			// content.
			informChange();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// The input stream is closed in every outcome, including the null and exception paths,
			// so callers cannot reuse it.
			FileUtil.closeStream(xmlIn);
		}
		return true;
	}

	/**
	 * 获取已经加载的Document对象, 如果不存在则创建
	 */
	public Document getDocument() {
		// Lazy creation goes through setDocument, which also clears filePath, stops any watch and
		// calls informChange, so the first read on an empty proxy notifies listeners.
		if (document != null) {
			return document;
		}
		setDocument(DocumentHelper.createDocument());
		return document;
	}

	/**
	 * 重新设置已经加载的Document,同时会关闭文件监听.<br>
	 * listener 注册的监听内容不会删除、重置
	 * 
	 * @param document
	 */
	public void setDocument(Document document) {
		// null is accepted here; the next getDocument then creates a fresh empty document.
		this.document = document;
		filePath = null;
		stopFileWatch();

		informChange();
	}

	/**
	 * document对象是否初始化过
	 * 
	 * @return
	 */
	public boolean isExistDocument() {
		if (document != null) {
			return true;
		}
		return false;
	}

	/**
	 * 获取符合条件的第一个Node
	 * 
	 * @param xpath
	 * @return
	 */
	public Node selectSingleNode(String xpath) {
		// Instance query methods run against getDocument(), so querying an empty proxy creates an
		// empty document and returns null.
		return selectSingleNode(getDocument(), xpath);
	}

	/**
	 * 是否存在指定的结点内容
	 * 
	 * @param xpath
	 * @return
	 */
	public boolean isExistNode(String xpath) {
		return isExistNode(getDocument(), xpath);
	}

	/**
	 * 获取符合条件的第一个Node
	 * 
	 * @param document
	 * @param xpath
	 * @return
	 */
	public static Node selectSingleNode(Document document, String xpath) {
		// A null document or empty xpath gives null. Any exception from dom4j, such as an invalid
		// XPath expression, is printed and also gives null, so null does not tell a missing node
		// from a bad expression.
		if (document == null || SmallTool.isEmpty(xpath)) {
			return null;
		}
		try {
			return document.selectSingleNode(xpath);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Node selectSingleNode(Element element, String xpath) {
		if (element == null || SmallTool.isEmpty(xpath)) {
			return null;
		}
		try {
			return element.selectSingleNode(xpath);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 是否存在指定的结点内容
	 * 
	 * @param xpath
	 * @return
	 */
	public static boolean isExistNode(Document document, String xpath) {
		// True when selectSingleNode finds a node of any kind, including attributes and text.
		if (selectSingleNode(document, xpath) != null) {
			return true;
		}
		return false;
	}

	/**
	 * 是否存在指定的结点内容
	 * 
	 * @param xpath
	 * @return
	 */
	public static boolean isExistNode(Element element, String xpath) {
		if (selectSingleNode(element, xpath) != null) {
			return true;
		}
		return false;
	}

	/**
	 * 获取符合条件的Node列表
	 * 
	 * @param xpath
	 * @return
	 */
	public List<?> selectNodeList(String xpath) {
		return selectNodeList(getDocument(), xpath);
	}

	/**
	 * 获取符合条件的Node列表
	 * 
	 * @param document
	 * @param xpath
	 * @return
	 */
	public static List<?> selectNodeList(Document document, String xpath) {
		// Returns null for bad input or an XPath error, but an empty list when the expression is
		// valid and matches nothing.
		if (document == null || SmallTool.isEmpty(xpath)) {
			return null;
		}
		try {
			return document.selectNodes(xpath);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static List<?> selectNodeList(Element element, String xpath) {
		if (element == null || SmallTool.isEmpty(xpath)) {
			return null;
		}
		try {
			return element.selectNodes(xpath);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 获取符合条件的第一个Element
	 * 
	 * @param xpath
	 * @return
	 */
	public Element selectSingleElement(String xpath) {
		return selectSingleElement(getDocument(), xpath);
	}

	/**
	 * 是否存在指定的元素
	 * 
	 * @param xpath
	 * @return
	 */
	public boolean isExistElement(String xpath) {
		return isExistElement(getDocument(), xpath);
	}

	/**
	 * 获取符合条件的第一个Element
	 * 
	 * @param document
	 * @param xpath
	 * @return
	 */
	public static Element selectSingleElement(Document document, String xpath) {
		// Only Element results count. For /root/@id the first match is an Attribute, so null is
		// returned even though a node exists. A null document is handled inside selectSingleNode.
		if (SmallTool.isEmpty(xpath)) {
			return null;
		}
		Node node = selectSingleNode(document, xpath);
		if (node != null && node instanceof Element) {
			return (Element) node;
		}
		return null;
	}

	/**
	 * 获取符合条件的第一个Element
	 * 
	 * @param element
	 * @param xpath
	 * @return
	 */
	public static Element selectSingleElement(Element element, String xpath) {
		if (element == null || SmallTool.isEmpty(xpath)) {
			return null;
		}
		Node node = selectSingleNode(element, xpath);
		if (node != null && node instanceof Element) {
			return (Element) node;
		}
		return null;
	}

	/**
	 * 是否存在指定的元素
	 * 
	 * @param document
	 * @param xpath
	 * @return
	 */
	public static boolean isExistElement(Document document, String xpath) {
		if (selectSingleElement(document, xpath) != null) {
			return true;
		}
		return false;
	}

	/**
	 * 是否存在指定的元素
	 * 
	 * @param element
	 * @param xpath
	 * @return
	 */
	public static boolean isExistElement(Element element, String xpath) {
		if (selectSingleElement(element, xpath) != null) {
			return true;
		}
		return false;
	}

	/**
	 * 获取符合条件的第一个Attribute
	 * 
	 * @param xpath
	 * @return
	 */
	public Attribute selectSingleAttribute(String xpath) {
		return selectSingleAttribute(getDocument(), xpath);
	}

	/**
	 * 是否存在指定的属性内容
	 * 
	 * @param xpath
	 * @return
	 */
	public boolean isExistAttribute(String xpath) {
		return isExistAttribute(getDocument(), xpath);
	}

	/**
	 * 获取符合条件的第一个Attribute
	 * 
	 * @param document
	 * @param xpath
	 * @return
	 */
	public static Attribute selectSingleAttribute(Document document, String xpath) {
		// Only an Attribute result is returned, so /root yields null.
		if (SmallTool.isEmpty(xpath)) {
			return null;
		}
		Node node = selectSingleNode(document, xpath);
		if (node != null && node instanceof Attribute) {
			return (Attribute) node;
		}
		return null;
	}

	/**
	 * 获取符合条件的第一个Attribute
	 * 
	 * @param element
	 * @param xpath
	 * @return
	 */
	public static Attribute selectSingleAttribute(Element element, String xpath) {
		if (element == null || SmallTool.isEmpty(xpath)) {
			return null;
		}
		Node node = selectSingleNode(element, xpath);
		if (node != null && node instanceof Attribute) {
			return (Attribute) node;
		}
		return null;
	}

	/**
	 * 是否存在指定的属性内容
	 * 
	 * @param document
	 * @return
	 */
	public static boolean isExistAttribute(Document document, String xpath) {
		if (selectSingleAttribute(document, xpath) != null) {
			return true;
		}
		return false;
	}

	/**
	 * 是否存在指定的属性内容
	 * 
	 * @param element
	 * @return
	 */
	public static boolean isExistAttribute(Element element, String xpath) {
		if (selectSingleAttribute(element, xpath) != null) {
			return true;
		}
		return false;
	}

	/**
	 * 获取指定条件的Element列表
	 * 
	 * @param xpath
	 * @return
	 */
	public List<Element> selectElementList(String xpath) {
		return selectElementList(getDocument(), xpath);
	}

	/**
	 * 获取指定条件的Element列表
	 * 
	 * @param document
	 * @param xpath
	 * @return
	 */
	public static List<Element> selectElementList(Document document, String xpath) {
		if (SmallTool.isEmpty(xpath)) {
			return null;
		}
		List<?> nodeList = selectNodeList(document, xpath);
		if (nodeList == null) {
			return null;
		}

		List<Element> elementList = new ArrayList<Element>();
		for (Object o : nodeList) {
			if (o == null || !(o instanceof Element)) {
				continue;
			}
			elementList.add((Element) o);
		}
		return elementList;
	}

	/**
	 * 获取指定条件的Element列表
	 * 
	 * @param element
	 * @param xpath
	 * @return
	 */
	public static List<Element> selectElementList(Element element, String xpath) {
		if (element == null || SmallTool.isEmpty(xpath)) {
			return null;
		}
		List<?> nodeList = selectNodeList(element, xpath);
		if (nodeList == null) {
			return null;
		}

		List<Element> elementList = new ArrayList<Element>();
		for (Object o : nodeList) {
			if (o == null || !(o instanceof Element)) {
				continue;
			}
			elementList.add((Element) o);
		}
		return elementList;
	}

	/**
	 * 获取指定条件的Attribute列表
	 * 
	 * @param xpath
	 * @return
	 */
	public List<Attribute> selectAttributeList(String xpath) {
		return selectAttributeList(getDocument(), xpath);
	}

	/**
	 * 获取指定条件的Attribute列表
	 * 
	 * @param document
	 * @param xpath
	 * @return
	 */
	public static List<Attribute> selectAttributeList(Document document, String xpath) {
		// Same filtering as selectElementList but keeps Attributes, so //item/@id gives one entry
		// per item that carries an id.
		if (SmallTool.isEmpty(xpath)) {
			return null;
		}
		List<?> nodeList = selectNodeList(document, xpath);
		if (nodeList == null) {
			return null;
		}

		List<Attribute> attributeList = new ArrayList<Attribute>();
		for (Object o : nodeList) {
			if (o == null || !(o instanceof Attribute)) {
				continue;
			}
			attributeList.add((Attribute) o);
		}
		return attributeList;
	}

	/**
	 * 获取指定条件的Attribute列表
	 * 
	 * @param element
	 * @param xpath
	 * @return
	 */
	public static List<Attribute> selectAttributeList(Element element, String xpath) {
		if (element == null || SmallTool.isEmpty(xpath)) {
			return null;
		}
		List<?> nodeList = selectNodeList(element, xpath);
		if (nodeList == null) {
			return null;
		}

		List<Attribute> attributeList = new ArrayList<Attribute>();
		for (Object o : nodeList) {
			if (o == null || !(o instanceof Attribute)) {
				continue;
			}
			attributeList.add((Attribute) o);
		}
		return attributeList;
	}

	/**
	 * 获取指定属性的值
	 * 
	 * @param xpath
	 * @return
	 */
	public <T> T getAttributeValue(String xpath, Class<T> clazz) {
		// With a null default, the missing-attribute case goes to ObjUtil.defaultValueConvert with
		// only the class to go on.
		return getAttributeValue(getDocument(), xpath, clazz, null);
	}

	public <T> T getAttributeValue(String xpath, Class<T> clazz, T defaultValue) {
		return getAttributeValue(getDocument(), xpath, clazz, defaultValue);
	}

	/**
	 * 获取指定属性的值
	 * 
	 * @param document
	 * @param xpath
	 * @return
	 */
	public static <T> T getAttributeValue(Document document, String xpath, Class<T> clazz) {
		return getAttributeValue(document, xpath, clazz, null);
	}

	/**
	 * A missing attribute, an empty xpath or an XPath error goes to defaultValueConvert. Otherwise
	 * the attribute's string value is converted to clazz, with defaultValue passed to valueConvert
	 * as well.
	 */
	public static <T> T getAttributeValue(Document document, String xpath, Class<T> clazz, T defaultValue) {
		Attribute attribute = selectSingleAttribute(document, xpath);
		if (attribute == null) {
			return ObjUtil.defaultValueConvert(clazz, defaultValue);
		}
		return ObjUtil.valueConvert(attribute.getStringValue(), clazz, defaultValue);
	}

	/**
	 * 获取指定属性的值
	 * 
	 * @param element
	 * @param xpath
	 * @return
	 */
	public static <T> T getAttributeValue(Element element, String xpath, Class<T> clazz) {
		return getAttributeValue(element, xpath, clazz, null);
	}

	public static <T> T getAttributeValue(Element element, String xpath, Class<T> clazz, T defaultValue) {
		Attribute attribute = selectSingleAttribute(element, xpath);
		if (attribute == null) {
			return ObjUtil.defaultValueConvert(clazz, defaultValue);
		}
		return ObjUtil.valueConvert(attribute.getStringValue(), clazz, defaultValue);
	}

	public static <T> T getAttributeValue(Attribute attribute, Class<T> clazz, T defaultValue) {
		if (attribute == null) {
			return ObjUtil.defaultValueConvert(clazz, defaultValue);
		}
		return ObjUtil.valueConvert(attribute.getStringValue(), clazz, defaultValue);
	}

	/**
	 * 获取指定元素的值
	 * 
	 * @param xpath
	 * @return
	 */
	public <T> T getElementValue(String xpath, Class<T> clazz) {
		return getElementValue(getDocument(), xpath, clazz, null);
	}

	public <T> T getElementValue(String xpath, Class<T> clazz, T defaultValue) {
		return getElementValue(getDocument(), xpath, clazz, defaultValue);
	}

	/**
	 * 获取指定元素的值
	 * 
	 * @param document
	 * @param xpath
	 * @return
	 */
	public static <T> T getElementValue(Document document, String xpath, Class<T> clazz, T defaultValue) {
		// Uses getStringValue, which in dom4j joins the text of all descendants, so for
		// <a>1<b>2</b></a> the converted text is 12 rather than 1.
		Element tempElement = selectSingleElement(document, xpath);
		if (tempElement == null) {
			return ObjUtil.defaultValueConvert(clazz, defaultValue);
		}
		return ObjUtil.valueConvert(tempElement.getStringValue(), clazz, defaultValue);
	}

	/**
	 * 获取指定元素的值
	 * 
	 * @param element
	 * @return
	 */
	public static <T> T getElementValue(Element element, Class<T> clazz, T defaultValue) {
		// Converts the element itself, with no XPath lookup.
		if (element == null) {
			return ObjUtil.defaultValueConvert(clazz, defaultValue);
		}
		return ObjUtil.valueConvert(element.getStringValue(), clazz, defaultValue);
	}

	public static <T> T getElementValue(Element element, String xpath, Class<T> clazz) {
		return getElementValue(element, xpath, clazz, null);
	}

	public static <T> T getElementValue(Element element, String xpath, Class<T> clazz, T defaultValue) {
		Element tempElement = selectSingleElement(element, xpath);
		if (tempElement == null) {
			return ObjUtil.defaultValueConvert(clazz, defaultValue);
		}
		return ObjUtil.valueConvert(tempElement.getStringValue(), clazz, defaultValue);
	}

	/**
	 * 获取指定结点的值
	 * 
	 * @param xpath
	 * @return
	 */
	public <T> T getNodeValue(String xpath, Class<T> clazz) {
		return getNodeValue(getDocument(), xpath, clazz, null);
	}

	public <T> T getNodeValue(String xpath, Class<T> clazz, T defaultValue) {
		return getNodeValue(getDocument(), xpath, clazz, defaultValue);
	}

	/**
	 * 获取指定结点的值
	 * 
	 * @param document
	 * @param xpath
	 * @return
	 */
	public static <T> T getNodeValue(Document document, String xpath, Class<T> clazz) {
		return getNodeValue(document, xpath, clazz, null);
	}

	public static <T> T getNodeValue(Document document, String xpath, Class<T> clazz, T defaultValue) {
		// Unlike the element and attribute getters, this joins the string values of every match in
		// the order selectNodes returns them. For //v over <v>1</v><v>2</v> the text 12 is
		// converted.
		List<?> nodeList = selectNodeList(document, xpath);
		boolean isAppendValue = false;
		StringBuffer sf = new StringBuffer();
		if (nodeList != null && nodeList.size() > 0) {
			for (Object o : nodeList) {
				if (o instanceof Node) {
					isAppendValue = true;
					sf.append(((Node) o).getStringValue());
				}
			}
		}

		// The flag tells no match apart from a match with empty text. A matched empty <v/> still
		// sends the empty string to valueConvert, while no match goes to defaultValueConvert.
		if (sf.length() == 0 && !isAppendValue) {
			return ObjUtil.defaultValueConvert(clazz, defaultValue);
		}
		return ObjUtil.valueConvert(sf.toString(), clazz, defaultValue);
	}

	public static <T> T getNodeValue(Element element, String xpath, Class<T> clazz) {
		return getNodeValue(element, xpath, clazz, null);
	}

	/**
	 * Same joining rule as the Document version, with xpath evaluated relative to element.
	 */
	public static <T> T getNodeValue(Element element, String xpath, Class<T> clazz, T defaultValue) {
		List<?> nodeList = selectNodeList(element, xpath);
		boolean isAppendValue = false;
		StringBuffer sf = new StringBuffer();
		if (nodeList != null && nodeList.size() > 0) {
			for (Object o : nodeList) {
				if (o instanceof Node) {
					isAppendValue = true;
					sf.append(((Node) o).getStringValue());
				}
			}
		}

		if (sf.length() == 0 && !isAppendValue) {
			return ObjUtil.defaultValueConvert(clazz, defaultValue);
		}
		return ObjUtil.valueConvert(sf.toString(), clazz, defaultValue);
	}

	/**
	 * 获取根元素
	 * 
	 * @return
	 */
	public Element getRootElement() {
		// getDocument never returns null here, but the root is null for a freshly created empty
		// document.
		Document document = getDocument();
		if (document == null) {
			return null;
		}
		return document.getRootElement();
	}

	/**
	 * 添加根元素名称.<br>
	 * 如果已经存在根元素,则自动修改名称
	 * 
	 * @param elementName
	 * @return
	 */
	public Element addRootElement(String elementName) {
		// Empty names are rejected without notifying listeners.
		if (SmallTool.isEmpty(elementName)) {
			return null;
		}
		Document document = getDocument();
		if (document == null) {
			return null;
		}

		// A document holds a single root, so an existing root is renamed in place, keeping its
		// attributes and children, instead of a second root being added.
		Element element = document.getRootElement();
		if (element == null) {
			element = document.addElement(elementName);
		} else {
			element.setName(elementName);
		}

		informChange();// 通知listener
		return element;
	}

	public Element addElement(Element parentElement, String elementName) {
		// On bad input the parent is returned unchanged and listeners are not notified, so the
		// return value does not show that nothing was added.
		if (parentElement == null || SmallTool.isEmpty(elementName)) {
			return parentElement;
		}
		Element element = parentElement.addElement(elementName);
		informChange();// 通知listener
		return element;
	}

	/**
	 * Adds an attribute, or updates an existing attribute instance with the same name.
	 * 
	 * @param element
	 * @param attributeKey
	 * @param attributeValue
	 * @return
	 */
	public Element addAttribute(Element element, String attributeKey, Object attributeValue) {
		if (element == null || SmallTool.isEmpty(attributeKey)) {
			return element;
		}
		// The value is turned into text with ObjUtil.toString before it is stored.
		String value = ObjUtil.toString(attributeValue);
		// dom4j's addAttribute returns the same element, so the reassignment keeps the reference
		// for chaining.
		element = element.addAttribute(attributeKey, value);
		informChange();// 通知listener
		return element;
	}

	/**根据document对象生成xml格式的byte[]*/
	public ByteArrayOutputStream toStream() {
		// UTF-8 is both declared in the XML header and used for the written bytes.
		return toStream(getDocument(), CharsetUtil.UTF_8);
	}

	/**根据document对象生成xml格式的byte[]*/
	public ByteArrayOutputStream toStream(Charset charset) {
		return toStream(getDocument(), charset);
	}

	/**根据document对象生成xml格式的byte[]*/
	public byte[] toByte(Charset charset) {
		return toByte(getDocument(), charset);
	}

	/**
	 * 根据document对象生成xml格式的byte[]
	 * 
	 * @param document
	 * @return
	 */
	public static ByteArrayOutputStream toStream(Document document, Charset charset) {
		// Pretty-prints into an in-memory stream, with the charset name declared in the header and
		// used for encoding. Returns null for a null document or on a write error.
		if (document == null) {
			return null;
		}
		ByteArrayOutputStream out;
		XMLWriter xmlWriter = null;
		out = new ByteArrayOutputStream();
		try {
			// A null charset falls back to UTF-8.
			charset = charset != null ? charset : CharsetUtil.UTF_8;
			OutputFormat format = OutputFormat.createPrettyPrint();// 美化格式
			format.setEncoding(charset.name());

			xmlWriter = new XMLWriter(out, format);
			xmlWriter.write(document);
			xmlWriter.flush();
			// The returned stream stays readable: the finally block closes the XMLWriter, and
			// closing a ByteArrayOutputStream does not discard its bytes.
			return out;
		} catch (Exception e) {
			e.printStackTrace();
			FileUtil.closeStream(out);
			return null;
		} finally {
			try {
				if (xmlWriter != null) {
					xmlWriter.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 根据document对象生成xml格式的byte[]
	 * 
	 * @param document
	 * @return
	 */
	public static byte[] toByte(Document document, Charset charset) {
		// Returns null when toStream fails; otherwise it copies the bytes and closes the
		// intermediate stream.
		ByteArrayOutputStream outStream = toStream(document, charset);
		if (outStream == null) {
			return null;
		}
		try {
			return outStream.toByteArray();
		} finally {
			FileUtil.closeStream(outStream);
		}
	}

	/**根据document对象生成xml字符串,注意本方法将会把"转换为&quot;字符串等*/
	public String asXML() {
		return asXML(getDocument());
	}

	/**
	 * 根据document对象生成xml字符串,注意本方法将会把"转换为&quot;字符串等
	 * 
	 * @param document
	 * @return
	 */
	public String asXML(Document document) {
		// Gives dom4j's compact asXML output rather than the pretty-printed format of toStream.
		if (document == null) {
			return null;
		}
		return document.asXML();
	}

	/**获取document里面的xml内容*/
	public String toJson() {
		// Builds the nested map from the root element and serializes it with JacksonUtil; returns
		// null when the document has no root.
		Map<String, Object> map = toMap();
		if (map == null) {
			return null;
		}
		return JacksonUtil.toJson(map);
	}

	/**获取document里面的xml内容*/
	public static String toJson(Element e) {
		Map<String, Object> map = toMap(e);
		if (map == null) {
			return null;
		}
		return JacksonUtil.toJson(map);
	}

	/**获取document里面的xml内容*/
	public Map<String, Object> toMap() {
		return toMap(getDocument());
	}

	/**
	 * 获取document里面的xml内容
	 * 
	 * @param document
	 * @return {"nodeName":"","nodeText":""
	 *         ,"attribute1":"","attribute2":""
	 *         ,"children":[{"nodeName":"","nodeText":""},{"nodeName":"","nodeText":""}]
	 *         }
	 */
	public static Map<String, Object> toMap(Document document) {
		// For an empty document getRootElement is null, so the result is null.
		if (document == null) {
			return null;
		}
		return toMap(document.getRootElement());
	}

	/**
	 * 获取document里面的xml内容
	 * 
	 * @param e
	 * @return {"nodeName":"","nodeText":""
	 *         ,"attribute1":"","attribute2":""
	 *         ,"children":[{"nodeName":"","nodeText":""},{"nodeName":"","nodeText":""}]
	 *         }
	 */
	public static Map<String, Object> toMap(Element e) {
		if (e == null) {
			return null;
		}

		// Starts from the element's own name, text and attributes; children are added below by
		// recursion.
		Map<String, Object> map = getElementMap(e);

		// The children key appears only when the element has child elements, so a leaf like <a
		// x="1">t</a> maps to {nodeName=a, nodeText=t, x=1}.
		List<?> list = e.elements();
		if (list != null && list.size() > 0) {
			List<Map<String, Object>> childrenList = new ArrayList<Map<String, Object>>();
			Map<String, Object> tempMap = null;
			for (Object obj : list) {
				if (!(obj instanceof Element)) {
					continue;
				}

				// Each child is converted by the same method, so recursion depth equals the
				// element nesting depth.
				tempMap = toMap((Element) obj);
				if (tempMap == null) {
					continue;
				}
				childrenList.add(tempMap);
			}

			map.put("children", childrenList);
			return map;
		} else {
			return map;
		}
	}

	/**
	 * 获取document里面的xml内容
	 * 
	 * @param e
	 * @return {"nodeName":"","nodeText":""
	 *         ,"attribute1":"","attribute2":""
	 *         }
	 */
	public static Map<String, Object> getElementMap(Element e) {
		if (e == null) {
			return null;
		}

		// LinkedHashMap keeps insertion order: nodeName and nodeText come first, then attributes
		// in the order dom4j lists them.
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("nodeName", e.getName());
		// getText returns only this element's own text, not that of its descendants, which the
		// children entries carry instead.
		map.put("nodeText", e.getText());

		List<?> list = e.attributes();
		if (list != null && list.size() > 0) {

			Attribute attribute = null;
			for (Object obj : list) {
				if (!(obj instanceof Attribute)) {
					continue;
				}
				attribute = (Attribute) obj;
				// Attributes share keys with the fixed entries. An attribute named nodeText
				// replaces the text entry, and one named children is replaced by the children list
				// when child elements exist.
				map.put(attribute.getName(), attribute.getValue());
			}
			return map;
		} else {
			return map;
		}
	}

	/**
	 * 通知内容发生变化,<br>
	 * 防止直接对document对象进行未知的修改. 一般不需要执行.
	 */
	public void informChange() {
		// Listeners react only when their compared value differs, so calling this with nothing
		// changed leads to no onChange calls.
		informListener.inform();
	}

	/**
	 * Wraps an INodeListener in a NodeListener, computes the current value at xpath with
	 * defaultValue, delivers it once and stores it as the baseline before registering. Returns
	 * null for an empty xpath, a null callback or a rejected registration.
	 */
	public <V> NodeListener<V> listener(String xpath, V defaultValue, INodeListener<V> iNodeListener) {
		if (SmallTool.isEmpty(xpath) || iNodeListener == null) {
			return null;
		}
		// This anonymous subclass binds V only to the method's type variable, so no concrete class
		// can be read from it; getGenericClass is therefore delegated to the INodeListener.
		NodeListener<V> nodeListener = new NodeListener<V>(xpath, defaultValue) {

			@Override
			public void onChange(V value) {
				iNodeListener.onChange(value);
			}

			@Override
			public Class<V> getGenericClass() {
				return iNodeListener.getGenericClass();
			}
		};

		// 默认值初始化
		V value = getNodeValue(xpath, iNodeListener.getGenericClass(), defaultValue);
		// onChange runs before addListener, so the callback sees the initial value even when
		// registration then fails.
		nodeListener.onChange(value);// 主动调用一次
		nodeListener.value = value;// 默认初始化为最新值

		boolean isListener = informListener.addListener(nodeListener);
		return isListener ? nodeListener : null;
	}

	/**注意: getDefaultValue 最好不要传入null值*/
	public <V> boolean listener(NodeListener<V> nodeListener) {
		if (nodeListener == null) {
			return false;
		}

		// The target class comes from getGenericClass, which resolves V from the concrete
		// subclass, as in new NodeListener<Integer>("/a/@n") {...}.
		V value = getNodeValue(nodeListener.getXPath(), nodeListener.getGenericClass(), nodeListener.getDefaultValue());
		nodeListener.onChange(value);// 主动调用一次
		nodeListener.value = value;// 默认初始化为最新值

		return informListener.addListener(nodeListener);
	}

	public boolean listener(final DocumentListener documentListener) {
		if (documentListener == null) {
			return false;
		}
		// getDocument may create an empty document, which calls informChange for listeners
		// registered earlier, before this one is added.
		Document document = this.getDocument();
		documentListener.onChange(document);// 主动调用一次
		documentListener.value = document;// 默认初始化为最新值
		return informListener.addListener(documentListener);
	}

	public DocumentListener listener(final IDocumentListener iDocumentListener) {
		if (iDocumentListener == null) {
			return null;
		}
		// Adapter so a lambda can be registered; it inherits the value field that onInform
		// compares.
		DocumentListener documentListener = new DocumentListener() {

			@Override
			public void onChange(Document document) {
				iDocumentListener.onChange(document);
			}
		};
		Document document = this.getDocument();
		documentListener.onChange(document);// 主动调用一次
		documentListener.value = document;// 默认初始化为最新值

		boolean isListener = informListener.addListener(documentListener);
		return isListener ? documentListener : null;
	}

	public boolean removeListener(DocumentListener documentListener) {
		if (documentListener == null) {
			return false;
		}
		// null is rejected here; the result comes from informListener.removeListener.
		return informListener.removeListener(documentListener);
	}

	public <V> boolean removeListener(NodeListener<V> nodeListener) {
		if (nodeListener == null) {
			return false;
		}
		return informListener.removeListener(nodeListener);
	}

	/**
	 * Removes both node and document listeners; the file watch is left as it is.
	 */
	public void removeAllListener() {
		informListener.removeAllListener();
	}

	/**返回监听对象的总数*/
	public int listenerCount() {
		return informListener.getListenerCount();
	}

	/**
	 * Dispatcher shared by both listener kinds. informChange triggers it, and onInform re-reads
	 * the value a given listener watches, calling onChange and storing the new value only when it
	 * differs from the stored one.
	 */
	private InformListener<Object, Long> informListener = new InformListener<Object, Long>() {

		// An anonymous GenericClazz subclass captures the parameterized type, giving a
		// Class<NodeListener<Object>> that a plain class literal cannot express.
		private Class<NodeListener<Object>> nodeListenerClazz = new GenericClazz<NodeListener<Object>>() {
		}.getClazz();

		@Override
		public void onInform(Object listener, List<Long> param) {
			// param is not read; the check re-queries the proxy's current document instead of
			// using event data.
			if (listener instanceof NodeListener) {
				// 1.判断节点信息是否变化
				NodeListener<Object> nodeListener = ObjUtil.valueConvert(listener, nodeListenerClazz, null);
				// Evaluated with the same class and default as at registration, so old and new
				// values are comparable.
				Object value = Dom4jProxy.this.getNodeValue(nodeListener.getXPath(), nodeListener.getGenericClass(), nodeListener.getDefaultValue());
				// getValue falls back to the default when the stored value is null, so the
				// comparison is against that fallback.
				if (!SmallTool.isEqual(value, nodeListener.getValue())) {
					nodeListener.onChange(value);
					nodeListener.value = value;
				}
			} else if (listener instanceof DocumentListener) {
				DocumentListener documentListener = (DocumentListener) listener;
				Document document = Dom4jProxy.this.getDocument();
				// Document listeners compare document objects, so replacing the document counts as
				// a change; edits through addElement or addAttribute keep the same object, and
				// whether they count is up to SmallTool.isEqual.
				if (!SmallTool.isEqual(document, documentListener.getValue())) {
					documentListener.onChange(document);
					documentListener.value = document;
				}
			}
		}
	};

	/**
	 * Base for listeners that receive the whole Document; value is written by Dom4jProxy at
	 * registration and after each delivered change.
	 */
	public static abstract class DocumentListener {

		private Document value;// 当前值

		public DocumentListener() {
		}

		/**创建对象之后会主动调用一次,以进行初始化*/
		public abstract void onChange(Document document);

		/**
		 * 当前监听的最新值
		 * 
		 * @return
		 */
		public Document getValue() {
			return value;
		}

	}

	/**
	 * Functional form of DocumentListener; listener(IDocumentListener) wraps it in an adapter.
	 */
	@FunctionalInterface
	public static interface IDocumentListener {

		/**创建对象之后会主动调用一次,以进行初始化*/
		public void onChange(Document document);
	}

	/**
	 * Base for listeners bound to one XPath. V is the class the node text is converted to,
	 * defaultValue is used when the node is missing, and value holds the last delivered result.
	 */
	public static abstract class NodeListener<V> {

		private String xpath;
		private V value;// 当前值
		private V defaultValue;

		public NodeListener(String xpath) {
			this.xpath = xpath;
		}

		public NodeListener(String xpath, V defaultValue) {
			this.xpath = xpath;
			this.defaultValue = defaultValue;
		}

		/** 创建对象之后会主动调用一次,以进行初始化 */
		public abstract void onChange(V value);

		public String getXPath() {
			return xpath;
		}

		/**
		 * Resolves V from the concrete subclass's type argument through ClassUtil; the adapter in
		 * listener(xpath, ...), whose V is not fixed, overrides it.
		 */
		public Class<V> getGenericClass() {
			return ClassUtil.getGenericityClass(NodeListener.class, this.getClass(), 0);
		}

		/**
		 * 默认为null值,注意判空
		 * 
		 * @return
		 */
		public V getDefaultValue() {
			return defaultValue;
		}

		public void setDefaultValue(V defaultValue) {
			this.defaultValue = defaultValue;
		}

		/** 当前监听的最新值 */
		public V getValue() {
			// With no value delivered yet, or a delivered null, the default stands in:
			// defaultValue 5 with value null returns 5.
			return value != null ? value : getDefaultValue();
		}
	}

	/**
	 * Functional form so a lambda can be passed to listener(xpath, defaultValue, callback).
	 */
	@FunctionalInterface
	public static interface INodeListener<V> {

		/**创建对象之后会主动调用一次,以进行初始化*/
		public abstract void onChange(V value);

		/**
		 * Resolves V from the implementing class's INodeListener type argument via ClassUtil; the
		 * result picks the conversion class for every later check.
		 */
		public default Class<V> getGenericClass() {
			return ClassUtil.getGenericityClass(INodeListener.class, this.getClass(), 0);
		}
	}

	public static void main(String[] args) throws Exception {
	}

}
