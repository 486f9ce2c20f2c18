/*
 * Builds department trees from one flat, unordered list in two ways and reads them back as nested
 * maps, then joins and splits relation codes. The code-based tree nests each row under the row
 * whose code is its prefix. The number-based tree links each row to its parent id through a
 * callback that also keeps the rows by id in a local map. Both trees are read through
 * toChildrenList, whose maps hold each row's properties plus a "children" list.
 */
package com.java.comn.tree;

import com.java.comn.encoder.CodeEncode;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** A flat row of a department table. */
class Dept {
	private final Integer id;
	private final Integer parentId;
	private final String code;
	private final String name;

	Dept(Integer id, Integer parentId, String code, String name) {
		this.id = id;
		this.parentId = parentId;
		this.code = code;
		this.name = name;
	}

	public Integer getId() {
		return id;
	}

	public Integer getParentId() {
		return parentId;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}

/**
 * Flat lists into trees and back, and relation codes.
 */
class TreeTest {

	/**
	 * Children come before their parents here (id 3 before id 1), so neither builder may depend on
	 * input order.
	 */
	private final List<Dept> depts = Arrays.asList(new Dept(3, 1, "0102", "sales east"), new Dept(1, null, "01", "sales"),
			new Dept(4, 3, "010201", "team a"), new Dept(2, 1, "0101", "sales west"), new Dept(5, null, "02", "it"));

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> children(Map<String, Object> node) {
		// The nested node list is stored untyped in the map, hence the unchecked cast.
		return (List<Map<String, Object>>) node.get("children");
	}

	@Test
	void treeByCodeNestsByCodePrefix() {
		ListToTreeByCode<Dept> root = ListToTreeByCode.buildTree(depts, new ListToTreeByCode.BuildTree<Dept>() {
			@Override
			public String getCode(Dept dept) {
				return dept.getCode();
			}
		});
		ListToTreeByCode.ChildrenListResult<Dept> result = root.toChildrenList();
		// There are two roots, "01" and "02"; the second count covers every node at any depth, so
		// all 5 rows.
		assertEquals(2, result.currentChildrenCount);
		assertEquals(5, result.allCurrentChildrenCount);
		Map<String, Object> sales = result.childrenList.get(0);
		assertEquals("sales", sales.get("name"));
		// Children come out in code order, "0101" before "0102", though the list holds "0102"
		// first.
		assertEquals(Arrays.asList("sales west", "sales east"), Arrays.asList(children(sales).get(0).get("name"), children(sales).get(1).get("name")));
		assertEquals("team a", children(children(sales).get(1)).get(0).get("name"));
		// A leaf node carries no children list.
		assertNull(result.childrenList.get(1).get("children"));
	}

	@Test
	void treeByUniqueNumberHangsEachRowUnderItsParent() {
		Map<Integer, Dept> records = new HashMap<>();
		ListToTreeByUniqueNumber<Integer, Dept> root = ListToTreeByUniqueNumber.buildTree(depts, new ListToTreeByUniqueNumber.BuildTree<Integer, Dept>() {
			public Integer getUniqueNumber(Dept dept) {
				return dept.getId();
			}

			public Integer getParentUniqueNumber(Dept dept) {
				return dept.getParentId();
			}

			public Integer[] getParentRelationUniqueNumber(Dept dept) {
				return null;
			}

			public void recordObj(Integer id, Dept dept) {
				records.put(id, dept);
			}

			public Dept getObj(Integer id) {
				return records.get(id);
			}

			public int childrenSort(ListToTreeByUniqueNumber<Integer, Dept> o1, ListToTreeByUniqueNumber<Integer, Dept> o2) {
				// Ascending id order gives roots 1 then 5, and children 2 then 3 under row 1, so
				// row 3 sits at index 1 below.
				return o1.getUniqueNumber() - o2.getUniqueNumber();
			}
		});
		// getTreeNode finds a node at any depth by its id; row 4 hangs under row 3.
		assertEquals(Integer.valueOf(3), root.getTreeNode(4).getParentNode().getUniqueNumber());
		ListToTreeByUniqueNumber.ChildrenListResult<Integer, Dept> result = root.toChildrenList();
		assertEquals(5, result.allCurrentChildrenCount);
		assertEquals(Arrays.asList(1, 5), Arrays.asList(result.childrenList.get(0).get("id"), result.childrenList.get(1).get("id")));
		Map<String, Object> east = children(result.childrenList.get(0)).get(1);
		assertEquals("sales east", east.get("name"));
		assertEquals(4, children(east).get(0).get("id"));
	}

	@Test
	void relationCodesJoinAndSplitLevels() {
		String code = CodeEncode.generateRelationCode(CodeEncode.generateRelationCode(12), 34);
		assertEquals("#12#34#", code);
		// The doubled separator in "a..b" yields no empty level, and the third argument replaces
		// the "#" used above.
		assertEquals(".a.b.c.", CodeEncode.generateRelationCode("a..b", "c", "."));
		assertArrayEquals(new Integer[] { 12, 34 }, CodeEncode.getRelationValueArr(code, Integer.class));
		// Levels count from 0, so level 1 of "#12#34#" is 34; level 2 does not exist and yields
		// the given default.
		assertEquals(Long.valueOf(34), CodeEncode.getRelationValue(code, 1, Long.class, null));
		assertEquals(Long.valueOf(-1), CodeEncode.getRelationValue(code, 2, Long.class, -1L));
	}
}
