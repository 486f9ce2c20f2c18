/*
 * Turns a flat list of items into a tree in which a node's parent is the node whose code is the
 * longest matching prefix. buildTree hangs every item under a dataless root, adjustRelation moves
 * each node under its deepest prefix-matching sibling or descendant, and childrenSort orders every
 * level by code. toChildrenList then walks the tree and builds nested maps. A ConvertCallback
 * controls how each node becomes a map and may add extra entries before and after each level. The
 * walk also fills counters in ChildrenListResult.
 */
package com.java.comn.tree;

import com.java.comn.util.MapConvert;
import com.java.comn.util.SmallTool;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
* @description 用于辅助将平级的树形数据(如部门关系等)通过编码进行层次组织
*/
public class ListToTreeByCode<T>
{

	/** 本节点的具体数据对象 */
	private T t;

	/** 子节点 */
	private List<ListToTreeByCode<T>> children = new ArrayList<>();

	/** 父节点 */
	private ListToTreeByCode<T> parentNode;
	
	/** 构建树的具体编码获取接口 */
	private BuildTree<T> buildTree;

	/**
	 * Nodes are created only inside buildTree, which sets data, code source and parent links
	 * together.
	 */
	private ListToTreeByCode()
	{}

	/** @param list 待处理的平级集合(如来自数据表)
	* @param buildTree 构建树的具体编码获取接口
	* @return 返回构建的树形结构(根节点信息)
	* 如:
		<code>
ListToTreeByCode<MenuInfo> rootNode = ListToTreeByCode.buildTree(listPO,new ListToTreeByCode.BuildTree<MenuInfo>()
{
	public String getCode(MenuInfo t)
	{ return(t.getCode()); }
});
ListToTreeByCode.ChildrenListResult<MenuInfo> childrenNode = rootNode.toChildrenList();//通过获得子节点
		</code>
	*/
	public static <M> ListToTreeByCode<M> buildTree(List<M> list,BuildTree<M> buildTree)
	{
		if(list == null || buildTree == null)
			return(null);

		// The root holds no data, so its getCode returns null and it can never be chosen as a
		// prefix parent.
		ListToTreeByCode<M> rootTreeNode = new ListToTreeByCode<>();
		rootTreeNode.buildTree = buildTree;
		M m = null;
		ListToTreeByCode<M> tempTreeNode = null;
		for(int i=0;i<list.size();i++)
		{
			m = list.get(i);
			// Null items are skipped and get no node.
			if(m == null)
				continue;
			tempTreeNode = new ListToTreeByCode<>();
			tempTreeNode.t = m;
			tempTreeNode.buildTree = buildTree;
			tempTreeNode.parentNode = rootTreeNode;
			rootTreeNode.children.add(tempTreeNode);
		}
		// Relations must be fixed before sorting, because adjustRelation changes which list each
		// node belongs to.
		return(rootTreeNode.adjustRelation().childrenSort(true));
	}

	/** 获取本对象的代表代码(用于表达与其他对象的关系) */
	public String getCode()
	{
		if(this.buildTree == null || this.t == null)
			return(null);
		return(this.buildTree.getCode(this.t));
	}

	/** 构建树的具体编码获取接口 */
	public BuildTree<T> getBuildTree()
	{ return(buildTree); }

	/** 调整层次关系<br>
	* 把不属于当前对象的子对象，移交给真正的父对象 */
	public ListToTreeByCode<T> adjustRelation()
	{
		Iterator<ListToTreeByCode<T>> iter = children.iterator();
		ListToTreeByCode<T> treeNode = null;
		ListToTreeByCode<T> parentTreeNode = null;
		String nodeCode = null;
		// With codes "01","0101","010101","02", "0101" moves under "01". "010101" finds "01", then
		// descends to "0101" and moves there. "01" and "02" have no parent and stay at this level.
		// Nodes with empty codes, or with no prefix match, stay where they are.
		while(iter.hasNext())
		{
			//获取当前节点的编码
			treeNode = iter.next();
			nodeCode = treeNode.getCode();
			//判断：是否没有编码
			if(SmallTool.isEmpty(nodeCode))
				continue;
			//获取父节点
			parentTreeNode = this.getParentTreeNode(nodeCode);
			//判断：是否存在父节点
			if(parentTreeNode == null)
				continue;
			//添加到父节点的子集中
			parentTreeNode.children.add(treeNode);
			//设置父节点
			treeNode.parentNode = parentTreeNode;
			//移除当前迭代对象
			iter.remove();
			//调整父节点的层次结构
			parentTreeNode.adjustRelation();
		}
		return(this);
	}

	/** 对当前的子集进行排序
	* @param isAutoDescendant 是否自动排序子集的子集 */
	public ListToTreeByCode<T> childrenSort(boolean isAutoDescendant)
	{
		// Null codes sort before any non-null code. Other codes are compared with a Chinese-locale
		// Collator, so order follows that collation rather than plain char order.
		Collections.sort(children,new Comparator<ListToTreeByCode<T>>()
		{
			/** 中文排序规则 */
			private Collator collator = Collator.getInstance(Locale.CHINESE);
			@Override
			public int compare(ListToTreeByCode<T> o1,ListToTreeByCode<T> o2)
			{
				//判断：是否存在对象、是否相等、或存在编码
				if(o1 == null || o2 == null || o1.equals(o2))
					return(0);
				String c1 = o1.getCode();
				String c2 = o2.getCode();
				if(c1 == null || c2 == null)
					return(c1 == null ? (c2 == null ? 0 : -1) : 1);
				if(c1.equals(c2))
					return(0);
				return(collator.compare(c1,c2));
			}
		});

		// When asked, each child sorts its own children the same way, covering the whole subtree.
		if(isAutoDescendant)
		{
			for(ListToTreeByCode<T> node : children)
			{ node.childrenSort(isAutoDescendant); }
			return(this);
		}
		return(this);
	}

	/** 获取本对象的真正上级的节点 */
	public ListToTreeByCode<T> getParentTreeNode(String code)
	{
		//判断：编码是否为空
		if(SmallTool.isEmpty(code))
			return(null);

		// Among this node's children, the first one whose non-empty code is a prefix of the given
		// code, but not equal to it, is taken. The search then continues inside that child, so the
		// deepest such node is returned, or null if no child matches.
		String tempCode = null;
		
		//创建：父节点对象
		ListToTreeByCode<T> parentNode = null;
		ListToTreeByCode<T> tempParentNode = null;
		//循环：到子集集合下筛选
		for(ListToTreeByCode<T> node : children)
		{
			tempCode = node.getCode();//获取：该节点的唯一标识
			//判断：编码是否为空
			if(SmallTool.isEmpty(tempCode))
				continue;
			//判断：是否存在相同的节点号
			if(SmallTool.isEqual(tempCode,code))
				continue;
			//判断：该节点是否可为父节点
			if(code.startsWith(tempCode))//通过：对比编码的前缀即可
			{
				parentNode = node;
				//查询本节点的子集中是否存在更高级的真正父节点？
				tempParentNode = node.getParentTreeNode(code);
				if(tempParentNode != null)
					parentNode = tempParentNode;
				break;//终止循环查询
			}
		}
		return(parentNode);
	}

	/** 获取本对象的父对象 */
	public ListToTreeByCode<T> getParentNode()
	{ return(parentNode); }

	/** 获取本对象的真正最高级父对象 */
	public ListToTreeByCode<T> getRootNode()
	{
		//判断：是否存在上级的父节点
		if(parentNode == null)
			return(this);
		// Follows parent links upward until a node without a parent, which is the artificial root
		// for trees made by buildTree.
		return(parentNode.getRootNode());
	}

	/** 获取本对象的实例对象 */
	public T getObj()
	{ return(t); }

	public List<ListToTreeByCode<T>> getChildren()
	{ return children; }

	/** 转换为一个符合层次关系的集合 */
	public ChildrenListResult<T> toChildrenList()
	{ return(this.toChildrenList(null)); }
	/** 转换为一个符合层次关系的集合 */
	public ChildrenListResult<T> toChildrenList(ConvertCallback<T> callback)
	{
		// A level's list holds toListBegin extras first, then one map per child in child order,
		// then toListEnd extras last.
		ChildrenListResult<T> resultList = new ChildrenListResult<>(this);
		callback = (callback != null ? callback : new ConvertCallback<T>()
		{ });
		List<Map<String,Object>> addNewChildrenList = new ArrayList<>();
		callback.toListBegin(this,addNewChildrenList);
		resultList.addNewChildrenCount += addNewChildrenList.size();
		resultList.allAddNewChildrenCount += addNewChildrenList.size();
		resultList.childrenList.addAll(addNewChildrenList);

		Map<String,Object> tempMap = null;
		String childrenKey = null;
		ChildrenListResult<T> descendantResultList = null;
		//设置：加载到的子节点个数
		resultList.loadChildrenCount = children.size();
		// loadChildrenCount counts every direct child, including children whose map comes back
		// null. The all* totals add descendant counts only for children that produced a map.
		resultList.allLoadChildrenCount = resultList.loadChildrenCount;//计算：同级别节点累加的子孙节点的加载数量
		for(ListToTreeByCode<T> node : children)
		{
			tempMap = callback.doCreateItemMap(node,node.getObj());
			// A null map drops this child and its whole subtree from the output and from the
			// descendant totals.
			if(tempMap == null)
				continue;
			//添加：数据处理对象
			resultList.childrenList.add(tempMap);
			//设置：符合条件的子节点个数
			resultList.currentChildrenCount++;
			resultList.allCurrentChildrenCount++;//计算：同级别节点累加的子孙节点的符合条件的数量

			descendantResultList = node.toChildrenList(callback);
			//判断：是否存在子集数量
			if(descendantResultList == null)
				continue;
			//设置：子集名
			childrenKey = node.getBuildTree().getChildrenKey();
			if(SmallTool.isEmpty(childrenKey))
				childrenKey = "children";
			//累加：子孙节点的各项数量
			resultList.allLoadChildrenCount += descendantResultList.allLoadChildrenCount;
			resultList.allCurrentChildrenCount += descendantResultList.allCurrentChildrenCount;
			resultList.allAddNewChildrenCount += descendantResultList.allAddNewChildrenCount;
			// With three children, one mapping to null and two each holding two mapped leaves,
			// this level ends with load=3, current=2, allLoad=7 and allCurrent=6. The key is
			// attached only if the subtree produced entries, or as an empty list when
			// isOutEmptyChildren is true.
			if(descendantResultList.currentChildrenCount > 0 || descendantResultList.addNewChildrenCount > 0)
			{//如果：子集存在符合条件情况
				tempMap.put(childrenKey,descendantResultList.childrenList);
			}
			else if(this.getBuildTree().isOutEmptyChildren())//判断：当前模式是否需要输出空数据
				tempMap.put(childrenKey,descendantResultList.childrenList);
			// doItemEnd receives this level's result, with its counts covering the children
			// processed so far.
			callback.doItemEnd(node,node.getObj(),tempMap,resultList);
		}
		// The same list is reused for toListEnd; clearing it does not touch the entries already
		// copied into childrenList.
		addNewChildrenList.clear();
		callback.toListEnd(this,addNewChildrenList,resultList);
		resultList.addNewChildrenCount += addNewChildrenList.size();
		resultList.allAddNewChildrenCount += addNewChildrenList.size();
		resultList.childrenList.addAll(addNewChildrenList);
		return resultList;
	}

	@Override
	public String toString()
	{ return(this.getCode()); }
	
	/**
	 * Subclasses supply each item's code; the children key and empty-children output can also be
	 * overridden.
	 */
	public abstract static class BuildTree<T>
	{
		/** 通过树形对象指定其的编码 */
		public abstract String getCode(T t);
		
		/** 获取子集结点集合的名称<br>
		* 当toChildrenList时，子集的key<br>
		* 默认为"children"
		*/
		public String getChildrenKey()
		{ return("children"); }
		
		/** 当前节点是否没有符合条件的子节点时,是否依然要输出子节点空集合<br>
		* 默认为否,即不需要输出空数据集合;<br>
		* 如为true时，toChildrenList方法转成json后的结构为<br>
		* {id:1,name:'节点1','children':[]}<br>
		* 如为false时，toChildrenList方法转成json后的结构为<br>
		* {id:1,name:'节点1'}
		*/
		public boolean isOutEmptyChildren()
		{ return(false); }
	}
	
	/**
	 * Public counters filled in by toChildrenList, with the nested maps for one level.
	 */
	public static class ChildrenListResult<T>
	{

		/** 当前节点 */
		public ListToTreeByCode<T> node;

		/** 当前节点的加载到的子节点个数 */
		public int loadChildrenCount = 0;

		/** 当前节点的符合条件的子节点个数 */
		public int currentChildrenCount = 0;

		/** 当前节点被新创建的子节点个数 */
		public int addNewChildrenCount = 0;

		/** 当前节点及其子孙节点的加载到的子节点个数 */
		public int allLoadChildrenCount = 0;

		/** 当前节点及其子孙节点的符合条件的子节点个数 */
		public int allCurrentChildrenCount = 0;

		/** 当前节点及其子孙节点被新创建的子节点个数 */
		public int allAddNewChildrenCount = 0;

		/** 当前节点的子节点集合<br>
		* 可以是：item_key可以为字段名或"children"<br>
		* [{"id":1,"name":'子节点1',"item_key":[{"id":3,"name":'子孙节点1_1',"item_key": [{"id":3,"name":'子孙节点1_1_1'}]}]}]
		*/
		public List<Map<String,Object>> childrenList = new ArrayList<>();
		
		public ChildrenListResult(ListToTreeByCode<T> node)
		{ this.node = node; }

		@Override
		public String toString()
		{
			return new StringBuilder("ChildrenListResult [node=").append(node).append(", loadChildrenCount=")
			.append(loadChildrenCount).append(", currentChildrenCount=").append(currentChildrenCount)
			.append(", addNewChildrenCount=").append(addNewChildrenCount).append(", allLoadChildrenCount=")
			.append(allLoadChildrenCount).append(", allCurrentChildrenCount=").append(allCurrentChildrenCount)
			.append(", allAddNewChildrenCount=").append(allAddNewChildrenCount).append("]")
			.toString();
		}
	}

	/** 当toChildrenList时的转换回调 */
	public static abstract class ConvertCallback<T>
	{
		/**
		 * Bridges MapConvert's per-item callback to the overridable doItem, so subclasses can
		 * change a map while the default doCreateItemMap builds it.
		 */
		private MapConvert.Callback<T> toMapCallback = new MapConvert.Callback<T>()
		{
			@Override
			public boolean doItem(Map<String,Object> map,T t)
			{ return(ConvertCallback.this.doItem(map,t)); }
		};

		/** 当有新的子节点时，首次添加时的执行事件
		* @param node 所属节点对象(也就是本对象)
		* @param addNewChildrenList 用于动态(如果手工添加新的节点)创建时的内容填充
		* 在toChildrenList时，比doCreateItemMap首先执行 */
		public void toListBegin(ListToTreeByCode<T> node,List<Map<String,Object>> addNewChildrenList)
		{ }

		/** 子节点自定义创建事件
		* @param node 所属节点对象
		* @param t 当前节点的存储的数据对象
		* @return 把t的数据做Map处理，类似于Map<字段名,字段值>集合对象,如果此时返回null，则不进行其子集节点toChildrenList处理
		* 在toChildrenList时，比doItem、doItemEnd、toListEnd首先执行 */
		public Map<String,Object> doCreateItemMap(ListToTreeByCode<T> node,T t)
		{ return(MapConvert.toMapByMethod(node.getObj(),true,toMapCallback)); }
		/** 子节点属性覆盖事件
		* @param t 当前节点的存储的数据对象
		* @param nodeMap 转换中的Map对象(可对此Map对象进行自由覆盖赋值)
		* @return 交给Map转换的处理结果,默认为true
		* 在toChildrenList时，比doItemEnd、toListEnd前执行 */
		public boolean doItem(Map<String,Object> nodeMap,T t)
		{ return(true); }
		/** 子节点递归处理结束时事件
		* @param node 当前节点
		* @param t 当前节点的存储的数据对象
		* @param nodeMap 当前节点的doCreateItemMap方法创建的Map对题(可对此Map对象进行自由覆盖赋值),并且提交了其子集的doItemEnd处理后
		* @param resultList 当前子节点的处理结果集,譬如该结点的递归的子节点与数量等情况
		* 在toChildrenList时，比toListEnd前执行 */
		public void doItemEnd(ListToTreeByCode<T> node,T t,Map<String,Object> nodeMap,ChildrenListResult<T> resultList)
		{ }
		/** 当子节点集合最后完成时事件
		* @param node 所属节点对象(也就是本对象)
		* @param addNewChildrenList 用于动态(如果手工添加新的节点)创建时的内容填充
		* @param resultList 整个子节点的处理结果集,譬如该结点的递归的子节点与数量等情况
		* 在toChildrenList时,最后被执行 */
		public void toListEnd(ListToTreeByCode<T> node,List<Map<String,Object>> addNewChildrenList,ChildrenListResult<T> resultList)
		{ }
	}

}
