/*
 * Builds a forest from a flat list of objects by linking each object's own number to its declared
 * parent number, with a BuildTree callback supplying those numbers, storing the objects, ordering
 * siblings and setting output options. buildTree adds every item under an unnumbered root, then
 * adjustRootNodeRelation rehangs root children whose parents exist, then sorts the whole tree.
 * Nodes keep only numbers and links; the objects themselves are fetched back from BuildTree
 * through getObj. toChildrenList then walks the tree depth first into nested lists of maps, with
 * ConvertCallback hooks at each level and counts gathered in ChildrenListResult.
 */
package com.java.comn.tree;

import com.java.comn.util.MapConvert;
import com.java.comn.util.ObjUtil;
import com.java.comn.util.SmallTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**任意JAVA对象列表转树形结构对象<br>
 * 这个的基本原理是:<br>
 * 	通过唯一编号 和 父节点唯一编号 关联<br>
 * 	这个基本原理 来构建树结构<br>
 */
public class ListToTreeByUniqueNumber<UN, T> {
	
	/**
	 * 唯一编号
	 */
	private UN uniqueNumber;
	
	/**
	 * 子节点
	 */ 
	private List<ListToTreeByUniqueNumber<UN, T>> children = new ArrayList<ListToTreeByUniqueNumber<UN, T>>();
	
	/**
	 * 父节点
	 */
	private ListToTreeByUniqueNumber<UN, T> parentNode;
	
	/**
	 * 构建树核心
	 */
	private BuildTree<UN, T> buildTree;

	/**
	 * Private: nodes come only from buildTree and addToTreeNode, which both copy the shared
	 * BuildTree into each new node.
	 */
	private ListToTreeByUniqueNumber() {
		
	}
	
	/**构建树
	 * @param list 列表对象
	 * @return 返回根节点
	 */
	public static <UN, M> ListToTreeByUniqueNumber<UN, M> buildTree(List<M> list, BuildTree<UN, M> buildTree) {
		// A null list or callback yields null rather than an empty root.
		if(list == null || buildTree == null) {
			return null;
		}
		
		ListToTreeByUniqueNumber<UN, M> rootTreeNode = new ListToTreeByUniqueNumber<UN, M>();
		rootTreeNode.buildTree = buildTree;
		// Items are added unsorted; one sort at the end avoids re-sorting siblings after each
		// insert.
		for(int i=0; i<list.size(); i++) {
			rootTreeNode.addToTreeNode(list.get(i), false);
		}
		// Rehanging runs over root's direct children, then the recursive sort orders every level
		// with BuildTree.childrenSort.
		return rootTreeNode.adjustRootNodeRelation().childrenSort(true);
	}
	
	
	/**添加到树节点
	 * @param t 被添加对像
	 * @param isAutoSort 是否自动排序<br>
		 * 如果一口气加多个会影响性能<br>
		 * 如果是一口气加,请注意后面要手动排序
	 * @return 是否成功
	 */
	public boolean addToTreeNode(T t, boolean isAutoSort) {
		// Works from the root whatever node it is called on, since lookup by number searches the
		// whole tree from there. A null object or a null own number returns false and changes
		// nothing. An existing node with the same number is reused, so a repeated number keeps one
		// node and recordObj is called again with the new object.
		if(t == null) {
			return false;
		}
		
		ListToTreeByUniqueNumber<UN, T> rootTreeNode = getRootNode();
		UN uniqueNumber = rootTreeNode.getBuildTree().getUniqueNumber(t);
		UN parentUniqueNumber = rootTreeNode.getBuildTree().getParentUniqueNumber(t);
		if(uniqueNumber == null) {
			return false;
		}
		
		// getTreeNode is a depth-first search of the whole tree, so each add costs time linear in
		// the tree size.
		ListToTreeByUniqueNumber<UN, T> treeNode = rootTreeNode.getTreeNode(uniqueNumber);
		if(treeNode == null) {
			treeNode = new ListToTreeByUniqueNumber<UN, T>();
			treeNode.uniqueNumber = uniqueNumber;
			treeNode.buildTree = rootTreeNode.buildTree;
			treeNode.parentNode = rootTreeNode;
			rootTreeNode.children.add(treeNode);
		}
		// The node holds no object; only BuildTree keeps it, and getObj reads it back by number.
		rootTreeNode.getBuildTree().recordObj(uniqueNumber, t);
		
		// 父编号等于自身编号时不挂到自己下面
		if(parentUniqueNumber != null && getBuildTree().isAutoAddParentNode()
				&& !SmallTool.isEqual(uniqueNumber, parentUniqueNumber)) {
			ListToTreeByUniqueNumber<UN, T> parentTreeNode = rootTreeNode.getTreeNode(parentUniqueNumber);
			// Parent not seen yet: a placeholder node with only the number is hung under root, and
			// when that parent item is added later getTreeNode finds and reuses it. Example:
			// adding B (parent A) before A makes root -> A -> B, and adding A then just records
			// A's object.
			if(parentTreeNode == null) {
				parentTreeNode = new ListToTreeByUniqueNumber<UN, T>();
				parentTreeNode.uniqueNumber = parentUniqueNumber;
				parentTreeNode.buildTree = rootTreeNode.buildTree;
				parentTreeNode.parentNode = rootTreeNode;
				rootTreeNode.children.add(parentTreeNode);
			}
			// Detaches the node from where it sits now, root or an old parent, before hanging it
			// under the parent, so it never appears in two child lists.
			treeNode.getParentNode().children.remove(treeNode);
			parentTreeNode.children.add(treeNode);
			treeNode.parentNode = parentTreeNode;
			
			// Only the parent's direct children are sorted, not deeper levels.
			if(isAutoSort) {
				parentTreeNode.childrenSort(false);
			}
		} else {
			if(isAutoSort) {
				rootTreeNode.childrenSort(false);
			}
		}
		
		return true;
	}
	
	/**获取 唯一编号
	 * @return
	 */
	public UN getUniqueNumber() {
		return uniqueNumber;
	}

	
	/**获取 父节点 唯一编号
	 * @return
	 */
	public UN getParentUniqueNumber() {
		// The parent number is read from the stored object, not from the tree links, so the root,
		// unnumbered nodes and placeholders with no recorded object give null.
		if(buildTree == null || uniqueNumber == null) {
			return null;
		}
		
		T t = getObj();
		if(t == null) {
			return null;
		}
		
		return buildTree.getParentUniqueNumber(t);
	}
	
	/**获取 构建树核心
	 * @return 构建树核心
	 */
	public BuildTree<UN, T> getBuildTree() {
		return buildTree;
	}

	
	/**调整根节点关联关系
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public ListToTreeByUniqueNumber<UN, T> adjustRootNodeRelation() {
		
		ListToTreeByUniqueNumber<UN, T> rootNode = getRootNode();
		
		// 遍历副本, 循环中会从根节点子节点列表中移除节点
		Iterator<ListToTreeByUniqueNumber<UN, T>> iter = new ArrayList<ListToTreeByUniqueNumber<UN, T>>(rootNode.children).iterator();
		ListToTreeByUniqueNumber<UN, T> treeNode = null;
		UN uniqueNumber = null,
			parentUniqueNumber = null;
		Object[] parentRelationUniqueNumber = null;
		ListToTreeByUniqueNumber<UN, T> tempNode = null;
		// Only nodes directly under root are examined; a node already nested elsewhere is not
		// moved by this pass. Nodes with no number, or whose object gives no parent number
		// (placeholders included), are skipped entirely, the relation step below too.
		while(iter.hasNext()) {
			treeNode = iter.next();
			uniqueNumber = treeNode.getUniqueNumber();
			if(uniqueNumber == null) continue;
			
			parentUniqueNumber = treeNode.getParentUniqueNumber();
			if(parentUniqueNumber == null) continue;
			
			// Rehangs nodes still left under root, for example when isAutoAddParentNode returned
			// false while adding.
			tempNode = rootNode.getTreeNode(parentUniqueNumber);
			if(tempNode != null && !SmallTool.isEqual(uniqueNumber, tempNode.getUniqueNumber())) {
				treeNode.getParentNode().children.remove(treeNode);
				tempNode.children.add(treeNode);
				treeNode.parentNode = tempNode;
			}
			
			// 依赖关系上移
			parentRelationUniqueNumber = rootNode.getBuildTree().getParentRelationUniqueNumber(treeNode.getObj());
			// Entries are tried from last to first and each one found becomes the new parent, so
			// the node ends under the first array entry that exists in the tree; entries equal to
			// its own number are ignored. Example: relations [A, B] with both present moves it
			// under B, then under A.
			if(parentRelationUniqueNumber != null && parentRelationUniqueNumber.length != 0) {
				for(int i=parentRelationUniqueNumber.length - 1; i>=0; i--) {
					if(!SmallTool.isEqual(uniqueNumber, parentRelationUniqueNumber[i])) {
						tempNode = rootNode.getTreeNode((UN) parentRelationUniqueNumber[i]);
						if(tempNode != null) {
							treeNode.getParentNode().children.remove(treeNode);
							tempNode.children.add(treeNode);
							treeNode.parentNode = tempNode;
						}
					}
				}
			}
			
		}
		
		
		// Returns this, not the root; buildTree chains correctly because it calls this on the
		// root.
		return this;
	}
	
	/**子节点排序
	 * @param isAutoDescendant 是否同时对所有子孙节点排序
	 * @return
	 */
	public ListToTreeByUniqueNumber<UN, T> childrenSort(boolean isAutoDescendant) {
		
		// Identical nodes compare as 0; equals is not overridden here, so it is identity.
		// Collections.sort is stable, so siblings the comparator ties keep insertion order.
		Collections.sort(children, new Comparator<ListToTreeByUniqueNumber<UN, T>>() {
			@Override
			public int compare(ListToTreeByUniqueNumber<UN, T> o1, ListToTreeByUniqueNumber<UN, T> o2) {
				if(o1 == null || o2 == null || o1.equals(o2)) {
					return 0;
				}
				return getBuildTree().childrenSort(o1, o2);
			}
		});
		
		// With true, recurses into every descendant, each sorting with its own BuildTree.
		if(isAutoDescendant) {
			for(ListToTreeByUniqueNumber<UN, T> node : children) {
				node.childrenSort(isAutoDescendant);
			}
			
			return this;
		}
		
		return this;
		
	}
	
	
	/**通过 唯一编号 获取树节点
	 * @param uniqueNumber
	 * @return
	 */
	public ListToTreeByUniqueNumber<UN, T> getTreeNode(UN uniqueNumber) {
		// Lookup order: this node first, then each child and its subtree in order, returning the
		// first match. Children whose number SmallTool.isEmpty deems empty are skipped together
		// with their subtrees.
		if(SmallTool.isEmpty(uniqueNumber)) {
			return null;
		}
		
		if(SmallTool.isEqual(uniqueNumber, getUniqueNumber())) {
			return this;
		}
		
		UN tempUniqueNumber = null;
		ListToTreeByUniqueNumber<UN, T> treeNode = null;
		for(ListToTreeByUniqueNumber<UN, T> node : children) {
			tempUniqueNumber = node.getUniqueNumber();
			if(SmallTool.isEmpty(tempUniqueNumber)) {
				continue;
			}
			if(SmallTool.isEqual(uniqueNumber, tempUniqueNumber)) {
				return node;
			}
			
			treeNode = node.getTreeNode(uniqueNumber);
			if(treeNode != null) {
				return treeNode;
			}

		}
		
		return null;
	}
	
	/**获取 父节点
	 * @return
	 */
	public ListToTreeByUniqueNumber<UN, T> getParentNode() {
		return parentNode;
	}
	
	/**是否根节点
	 * @return
	 */
	public boolean isRootNode() {
		// True only for a node with no parent, which in buildTree is the unnumbered root.
		if(parentNode == null) {
			return true;
		}
		return false;
	}
	
	/**父节点是否乱序节点<br>
	 * 返回为false表示为 乱序父节点<br>
	 * @return
	 */
	public boolean isParentDisorderNode() {
		// Compares the parent number declared by the object with the number of the node it
		// actually hangs under, true when SmallTool.isEqual matches them. With no parent node,
		// true only if no parent is declared. Example: a node left under root whose object
		// declares parent 7 compares 7 with root's null number.
		UN parentUniqueNumber = getParentUniqueNumber();
		ListToTreeByUniqueNumber<UN, T> parentTreeNode = getParentNode();
		
		if(parentTreeNode == null) {
			if(parentUniqueNumber == null) {
				return true;
			}
			
			return false;
		}
		
		return SmallTool.isEqual(parentUniqueNumber, parentTreeNode.getUniqueNumber());
	}
	
	/**获取 根节点
	 * @return
	 */
	public ListToTreeByUniqueNumber<UN, T> getRootNode() {
		// Recursive walk up the parentNode links; depth equals tree depth.
		if(parentNode == null) {
			return this;
		}
		
		return parentNode.getRootNode();
		
		
	}
	
	
	/**获取对象
	 * @return
	 */
	public T getObj() {
		if(buildTree == null) {
			return null;
		}
		
		// For the root the number is null, so BuildTree is asked for a null key.
		return buildTree.getObj(uniqueNumber);
	}
	
	/**获取 子节点
	 * @return
	 */
	public List<ListToTreeByUniqueNumber<UN, T>> getChildren() {
		return children;
	}

	/**转为子节点列表
	 * @return
	 */
	public ChildrenListResult<UN, T> toChildrenList() {
		return toChildrenList(null);
	}
	
	/**转为子节点列表
	 * @return
	 */
	public ChildrenListResult<UN, T> toChildrenList(ConvertCallback<UN, T> callback) {
		
		// Each child's own list comes from calling this method on it with the same callback, and
		// is nested under the child's map.
		ChildrenListResult<UN, T> resultList = new ChildrenListResult<UN, T>(this);
		
		// The default anonymous subclass keeps every hook a no-op and builds maps with MapConvert.
		callback = callback != null ? callback : new ConvertCallback<UN, T>() {};
		
		List<Map<String,Object>> addNewChildrenList = new ArrayList<Map<String,Object>>();
		// Entries from toListBegin go first and count as added, not as loaded or current.
		callback.toListBegin(this, addNewChildrenList);
		resultList.addNewChildrenCount += addNewChildrenList.size();
		resultList.allAddNewChildrenCount += addNewChildrenList.size();
		resultList.childrenList.addAll(addNewChildrenList);
		
		Map<String, Object> tempMap = null;
		String childrenKey = null;
		ChildrenListResult<UN, T> descendantResultList = null;
		// Loaded counts all direct children, current only those kept. Example: 3 children, one
		// with a null map, gives loadChildrenCount 3 and currentChildrenCount 2.
		resultList.loadChildrenCount = children.size();
		resultList.allLoadChildrenCount = resultList.loadChildrenCount;
		
		Boolean isOutParentDisorderNode = callback.isOutParentDisorderNode();
		if(isOutParentDisorderNode == null) {
			isOutParentDisorderNode = getBuildTree().isOutParentDisorderNode();
		}
		
		for(ListToTreeByUniqueNumber<UN, T> node : children) {
			// The map is created before the filter below, so doCreateItemMap also runs for
			// children that get filtered out.
			tempMap = callback.doCreateItemMap(node, node.getObj());
			if(tempMap == null) {
				continue;
			}
			
			// When the setting is false, children for which isParentDisorderNode returns true are
			// left out along with their subtrees.
			if(!isOutParentDisorderNode && node.isParentDisorderNode()) {
				continue;
			}
			
			// 加入
			resultList.childrenList.add(tempMap);
			resultList.currentChildrenCount ++;
			resultList.allCurrentChildrenCount ++;
			
			
			descendantResultList = node.toChildrenList(callback);
			if(descendantResultList == null) {
				continue;
			}
			// Key taken from the child's BuildTree; an empty key falls back to "children".
			childrenKey = node.getBuildTree().getChildrenKey();
			if(SmallTool.isEmpty(childrenKey)) {
				childrenKey = "children";
			}
			
			// Totals add the descendants' figures; the direct counts of this level stay as they
			// are.
			resultList.allLoadChildrenCount += descendantResultList.allLoadChildrenCount;
			resultList.allCurrentChildrenCount += descendantResultList.allCurrentChildrenCount;
			resultList.allAddNewChildrenCount += descendantResultList.allAddNewChildrenCount;
			// A child with no kept or added children gets no key at all unless isOutEmptyChildren
			// is true.
			if(descendantResultList.currentChildrenCount > 0 || descendantResultList.addNewChildrenCount > 0) {
				tempMap.put(childrenKey, descendantResultList.childrenList);
			} else {
				if(getBuildTree().isOutEmptyChildren()) {
					// 加入 空的 子节点
					tempMap.put(childrenKey, descendantResultList.childrenList);
				}
			}
			
			// 函数回调
			callback.doItemEnd(node, node.getObj(), tempMap, resultList);
			
		}
		
		// The begin list was already copied into the result, so clearing and reusing it for
		// toListEnd drops nothing; toListEnd entries go last.
		addNewChildrenList.clear();
		callback.toListEnd(this, addNewChildrenList, resultList);
		resultList.addNewChildrenCount += addNewChildrenList.size();
		resultList.allAddNewChildrenCount += addNewChildrenList.size();
		resultList.childrenList.addAll(addNewChildrenList);
		
		return resultList;
	}

	@Override
	public String toString() {
		// Shows only the node number, through ObjUtil.
		return ObjUtil.toString(getUniqueNumber());
	}
	
	
	/**用来接收树结构转Map列表时的数据回调<br>
	 */
	public static abstract class ConvertCallback<UN, T> {
		
		/**
		 * Bridges MapConvert's per-item callback to doItem, so overriding doItem also affects the
		 * default doCreateItemMap.
		 */
		private MapConvert.Callback<T> toMapCallback = new MapConvert.Callback<T>() {

			@Override
			public boolean doItem(Map<String,Object> map, T t) {
				return ConvertCallback.this.doItem(map, t);
			}
			
		};
		
		/**开始List回调
		 * 用处大概是:
		 * 	用来加 分页数据
		 * 	注意大小控制
		 * @param addNewChildrenList 新添加的列表 (因为当前类不提供对子节点启添加的方法,所以这些列表就可随便用来放东西了)
		 */
		public void toListBegin(ListToTreeByUniqueNumber<UN, T> node, List<Map<String,Object>> addNewChildrenList) {
			
		}
		
		
		/**子节点 是否输出乱序父节点<br>
		 * 返回 null 时使用 BuildTree 的设置
		 * @return
		 */
		public Boolean isOutParentDisorderNode() {
			// null defers to BuildTree.isOutParentDisorderNode.
			return null;
		}
		
		
		/**创建节点Map 对象
		 * @param t 节点对象
		 * @return null 表示不加入 当前子节点列表
		 */
		public Map<String, Object> doCreateItemMap(ListToTreeByUniqueNumber<UN, T> node, T t) {
			// Converts the object fetched by node.getObj(), not the t argument; the returned map
			// is what goes into the list.
			return MapConvert.toMapByMethod(node.getObj(), true, toMapCallback);
		}
		
		

		/**单个节点前处理<br>
		 * 用于对象转Map后数据处理情况 是否要对没用的数据职行脏数据清理<br>
		 * @param t 节点对象
		 * @param nodeMap 节点数据map
		 * @return 作为 MapConvert 回调的返回值
		 */
		public boolean doItem(Map<String, Object> nodeMap, T t) {
			
			// Default returns true for every item and leaves the map unchanged.
			return true;
		}
		
		
		/**当前节点完成
		 * @param nodeMap 节点数据map
		 * @param resultList 当前节点子节点结果
		 */
		public void doItemEnd(ListToTreeByUniqueNumber<UN, T> node, T t, Map<String, Object> nodeMap, ChildrenListResult<UN, T> resultList) {
			
		}
		
		/**结束List回调
		 * 用处大概是:
		 * 	用来加 分页数据
		 * 	注意大小控制
		 * @param addNewChildrenList 新添加的列表 (因为当前类不提供对子节点启添加的方法,所以这些列表就可随便用来放东西了)
		 * @param resultList 当前回调的子节点结果
		 */
		public void toListEnd(ListToTreeByUniqueNumber<UN, T> node, List<Map<String,Object>> addNewChildrenList, ChildrenListResult<UN, T> resultList) {
			
		}
	}

	/**
	 * Strategy shared by all nodes of one tree: gives numbers from objects, stores and returns
	 * objects by number, orders siblings and sets output options. Overriding its non-abstract
	 * methods changes how adding and toChildrenList behave.
	 */
	public static abstract class BuildTree<UN, T> {
		
		/**获取 唯一编号
		 * @param t 唯一编号对象
		 */
		public abstract UN getUniqueNumber(T t);
		
		/**父节点唯一编号
		 * @param t 唯一编号对象
		 */
		public abstract UN getParentUniqueNumber(T t);
		
		/**父关系唯一编号
		 * @param t 唯一编号对象
		 */
		public abstract UN[] getParentRelationUniqueNumber(T t);
		
		/**记录对象
		 * @param uniqueNumber 唯一编号
		 * @param t 对象
		 */
		public abstract void recordObj(UN uniqueNumber, T t);
		
		/**通过 唯一编号 获取对象
		 * @param uniqueNumber 唯一编号
		 */
		public abstract T getObj(UN uniqueNumber);
		
		
		/**子节点排序
		 * @param o1 对象1
		 * @param o2 对象2
		 */
		public abstract int childrenSort(ListToTreeByUniqueNumber<UN, T> o1, ListToTreeByUniqueNumber<UN, T> o2);
		
		
		
		/**获取 子节点key 值
		 */
		public String getChildrenKey() {
			return "children";
		}
		
		/**是否自动添加父节点
		 * @return
		 */
		public boolean isAutoAddParentNode() {
			// When false, addToTreeNode leaves each new node under root and only
			// adjustRootNodeRelation links it to a parent.
			return true;
		}
		
		/**是否输出空的子节点<br>
		 * 当有子节点的时子节点正常加<br>
		 * 没有的时候 不加
		 * @return
		 */
		public boolean isOutEmptyChildren() {
			// Read only by toChildrenList.
			return false;
		}
		
		/**是否包含乱序父节点<br>
		 * @return
		 */
		public boolean isOutParentDisorderNode() {
			// Used by toChildrenList when the callback returns null.
			return true;
		}
	}
	
	/**
	 * Result of one toChildrenList call: fields without "all" count this level only, fields with
	 * "all" add the totals of every descendant call.
	 */
	public static class ChildrenListResult<UN, T> {
		
		/**节点*/
		public ListToTreeByUniqueNumber<UN, T> node;
		/**加载子节点数量*/
		public int loadChildrenCount = 0;
		/**当前子节点数量*/
		public int currentChildrenCount = 0;
		/**新添加子节点数量*/
		public int addNewChildrenCount = 0;
		/**加载子节点数量 总数量*/
		public int allLoadChildrenCount = 0;
		/**当前子节点数量 总数量*/
		public int allCurrentChildrenCount = 0;
		/**新添加子节点数量 总数量*/
		public int allAddNewChildrenCount = 0;
		/**子节点 列表集合*/
		public List<Map<String,Object>> childrenList = new ArrayList<Map<String,Object>>();

		public ChildrenListResult(ListToTreeByUniqueNumber<UN, T> node) {
			this.node = node;
		}

		@Override
		public String toString() {
			// Leaves out childrenList; the node appears through its unique number.
			return "ChildrenListResult ["
						+ "node=" + node
						+ ", loadChildrenCount=" + loadChildrenCount
						+ ", currentChildrenCount=" + currentChildrenCount 
						+ ", addNewChildrenCount=" + addNewChildrenCount
						+ ", allLoadChildrenCount=" + allLoadChildrenCount
						+ ", allCurrentChildrenCount=" + allCurrentChildrenCount
						+ ", allAddNewChildrenCount=" + allAddNewChildrenCount
						+ "]";
		}
		
	}
}
