/*
 * Drives ClassUtil's reflection helpers against a small package-private bean: reading, writing and
 * converting private fields, calling private methods, changing final fields, and reading the type
 * argument fixed by an anonymous subclass.
 */
package com.java.comn.util;

import org.junit.jupiter.api.Test;

import java.lang.reflect.Field;

import static org.junit.jupiter.api.Assertions.*;

/** Top-level bean: ClassUtil maps nested ('$') classes onto their superclass. */
class Account {
	static final String BANK = "first";
	private final String id;
	private long balance;

	Account(String id) {
		this.id = id;
	}

	private long deposit(Integer amount) {
		return balance += amount;
	}

	String getId() {
		return id;
	}
}

class Holder<T> {
}

/**
 * Reflection helpers: field get/set, method calls, final fields and generic type arguments.
 */
class ClassUtilTest {

	@Test
	void getsSetsAndInvokesPrivateMembers() {
		Account account = new Account("a1");
		assertTrue(ClassUtil.setFieldValue(account, "balance", 10L));
		assertEquals(Long.valueOf(10), ClassUtil.getFieldValue(account, "balance", Long.class));
		// The read value is converted to the requested type, so the long 10 comes back as the text
		// "10".
		assertEquals("10", ClassUtil.getFieldValue(account, "balance", String.class));
		// deposit adds 5 to the balance of 10 set above and returns 15; an unknown method gives
		// null and an unknown field gives false.
		assertEquals(Long.valueOf(15), ClassUtil.invokeMethod(account, "deposit", Long.class, 5));
		assertNull(ClassUtil.invokeMethod(account, "withdraw", 5));
		assertFalse(ClassUtil.setFieldValue(account, "missing", 1));
	}

	@Test
	void setsFinalFields() throws Exception {
		Account account = new Account("a1");
		assertTrue(ClassUtil.setStaticFinalFieldValue(account, "id", "a2"));
		assertEquals("a2", account.getId());

		// BANK is a constant expression, so Java copies its value into any code that names it
		// directly; only a reflective read shows the change.
		Field bank = Account.class.getDeclaredField("BANK");
		assertTrue(ClassUtil.setStaticFinalFieldValue(bank, "second"));
		bank.setAccessible(true);
		assertEquals("second", bank.get(null));
	}

	@Test
	void resolvesTheTypeArgumentOfAnAnonymousSubclass() {
		// Only a subclass keeps its type argument at run time, hence the {} that makes each Holder
		// anonymous; both the instance and its Class are accepted.
		assertEquals(String.class, ClassUtil.getGenericityClass(new Holder<String>() {}, 0));
		assertEquals(Integer.class, ClassUtil.getGenericityClass(new Holder<Integer>() {}.getClass(), 0));
	}
}
