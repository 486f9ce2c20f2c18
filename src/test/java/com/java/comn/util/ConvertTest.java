/*
 * Checks ObjUtil's value conversion, field-by-field copying, property paths and map flattening,
 * AssertUtil's throwing and collecting modes, JacksonUtil's JSON handling and URL-safe Base64. The
 * three beans are plain field holders whose field types differ, so each copy or read must turn
 * text into int, Double or Date.
 */
package com.java.comn.util;

import com.java.comn.exception.MsgException;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** Top-level beans: ClassUtil maps nested ('$') classes onto their superclass. */
class Address {
	String city;
	User resident;
	String[] lines;
}

class User {
	String name;
	int age;
	Double score;
	Date birthday;
	Address address;
}

class UserForm {
	String name;
	String age;
	String score;
	String birthday;
}

/**
 * Conversions and checks through their callers: ObjUtil, AssertUtil, JacksonUtil, BASE64Util.
 */
class ConvertTest {

	@Test
	void valueConvertTurnsTextIntoTypedValuesOrDefaults() {
		// Text is trimmed before parsing, and boxed and primitive targets are handled alike.
		assertEquals(Integer.valueOf(42), ObjUtil.valueConvert(" 42 ", Integer.class, null));
		assertEquals(Long.valueOf(7), ObjUtil.valueConvert(7, long.class, null));
		assertEquals(Double.valueOf(2.5), ObjUtil.valueConvert("2.5", Double.class, null));
		assertEquals(Boolean.TRUE, ObjUtil.valueConvert("true", Boolean.class, null));
		assertEquals(Character.valueOf('x'), ObjUtil.valueConvert("x", char.class, null));
		// On unparseable text a primitive target falls back to its zero value, a boxed one to the
		// given default, which may be null.
		assertEquals(Integer.valueOf(0), ObjUtil.valueConvert("abc", int.class, null));
		assertEquals(Integer.valueOf(-1), ObjUtil.valueConvert("abc", Integer.class, -1));
		assertNull(ObjUtil.valueConvert("abc", Double.class, null));
		Date date = ObjUtil.valueConvert("2024-03-05 06:07:08", Date.class, null);
		assertEquals("2024-03-05 06:07:08", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
		// Besides the dashed date-time pattern, a slashed date alone also parses; free text does
		// not.
		assertNotNull(ObjUtil.valueConvert("2024/03/05", Date.class, null));
		assertNull(ObjUtil.valueConvert("5th of March", Date.class, null));
	}

	@Test
	void copyObjConvertsEachFieldToTheTargetType() {
		UserForm form = new UserForm();
		form.name = "Li";
		form.age = "30";
		form.score = "88";
		form.birthday = "2000-01-02";
		User user = new User();
		// The return value counts the copied fields: all four of UserForm's, each converted from
		// text.
		assertEquals(4, ObjUtil.copyObj(form, user));
		assertEquals("Li", user.name);
		assertEquals(30, user.age);
		assertEquals(88.0, user.score);
		assertNotNull(user.birthday);

		form.age = "thirty";
		ObjUtil.copyObj(form, user, "age");
		// The unparseable "thirty" lands as int zero, the same rule as in valueConvert.
		assertEquals(0, user.age);
	}

	@Test
	void getPropertyValueFollowsFieldsAndMapKeys() {
		User user = new User();
		user.address = new Address();
		user.address.city = "Xiamen";
		Map<String, Object> map = new HashMap<>();
		map.put("user", user);
		assertEquals("Xiamen", ObjUtil.getPropertyValue(map, "user.address.city"));
		assertNull(ObjUtil.getPropertyValue(map, "user.phone"));
		// The path reaches the int age, which has no x, so the default -1 comes back.
		assertEquals(Integer.valueOf(-1), ObjUtil.getPropertyValue(map, Integer.class, -1, "user.age.x"));
	}

	@Test
	void objAllToMapExpandsChildrenAndStopsAtBackReferences() {
		User user = new User();
		user.address = new Address();
		user.address.city = "Xiamen";
		user.address.resident = user;
		user.address.lines = new String[] { "1 Road" };
		Map<?, ?> address = (Map<?, ?>) ObjUtil.objAllToMap(user).get("address");
		assertEquals("Xiamen", address.get("city"));
		// An array is placed in the map as the same instance, not expanded.
		assertSame(user.address.lines, address.get("lines"));
		assertTrue(address.containsKey("resident"));
		// resident points back to the user being expanded; its key stays but holds null, which
		// ends the cycle.
		assertNull(address.get("resident"));
	}

	@Test
	void copyByFieldCopiesArrays() {
		Address address = new Address();
		address.lines = new String[] { "1 Road" };
		Address copy = ObjUtil.copyByField(address, -1);
		assertArrayEquals(address.lines, copy.lines);
		// The copy holds a new array with equal contents.
		assertNotSame(address.lines, copy.lines);
	}

	@Test
	void assertUtilThrowsOrCollectsMessages() {
		MsgException e = assertThrows(MsgException.class, () -> AssertUtil.notEmpty("", "name is empty"));
		assertEquals("name is empty", e.question());
		assertTrue(e.isDefaultCode());
		// The overload taking a number sets the exception's code in place of the default one.
		assertEquals(12, assertThrows(MsgException.class, () -> AssertUtil.notEmpty(new ArrayList<>(), "list is empty", 12)).code());
		assertTrue(AssertUtil.notEmpty("x", "never"));

		List<String> errors = new ArrayList<>();
		// With a list, a failed check appends its message and returns false instead of throwing;
		// messages keep the order of the checks.
		assertFalse(AssertUtil.notEmpty(null, "a is empty", errors));
		assertFalse(AssertUtil.isTrue("no", "b is not true", errors));
		// The text "true" counts as true.
		assertTrue(AssertUtil.isTrue("true", "c is not true", errors));
		assertFalse(AssertUtil.isEmpty("text", "d is not empty", errors));
		assertEquals(List.of("a is empty", "b is not true", "d is not empty"), errors);
	}

	@Test
	void jacksonWritesAndReadsDates() {
		User user = new User();
		user.name = "Li";
		user.birthday = new Date(0);
		// written in the mapper's GMT+8 and read back in it, whatever the JVM's zone
		String json = JacksonUtil.toJson(user);
		assertTrue(json.contains("\"birthday\":\"1970-01-01 08:00:00\""), json);
		// score is a null Double and does not appear in the output.
		assertFalse(json.contains("score"), json);
		// Unquoted field names, single-quoted values and an unknown property are all accepted on
		// reading.
		User back = JacksonUtil.fromJson("{name:'Li', birthday:'1970-01-01 08:00:00', unknown:1}",
				new com.fasterxml.jackson.core.type.TypeReference<User>() {});
		assertEquals(user.birthday, back.birthday);
		assertEquals("Li", back.name);
		// Text that is not JSON gives null rather than an exception.
		assertNull(JacksonUtil.fromJsonMap("not json"));
	}

	@Test
	void base64UrlSafeRoundTrip() {
		String text = "数据?>>~~";
		String encoded = BASE64Util.encodeUrlSafe(text);
		assertFalse(encoded.contains("+") || encoded.contains("/") || encoded.contains("="), encoded);
		// decodeAsString reads the URL-safe form both directly and after conversion back to
		// standard Base64.
		assertEquals(text, BASE64Util.decodeAsString(BASE64Util.toStandardBase64(encoded)));
		assertEquals(text, BASE64Util.decodeAsString(encoded));
	}
}
