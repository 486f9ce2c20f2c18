/*
 * Runs HibernateEntityDao and QueryAssist against an in-memory H2 database whose schema is created
 * from Person. One Spring context is started before all tests and closed after them, and each DAO
 * call runs in its own transaction through inTx. Before every test the table is emptied and
 * refilled with three rows aged 20, 30 and 40, the last two at level HIGH. Native SQL rows read
 * into maps come back with upper-case keys, since H2 stores unquoted aliases in upper case.
 */
package com.net.comn.dao;

import static org.junit.jupiter.api.Assertions.*;

import com.java.comn.assist.Paginate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Supplier;

import javax.sql.DataSource;

import org.hibernate.SessionFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.orm.hibernate5.HibernateTransactionManager;
import org.springframework.orm.hibernate5.LocalSessionFactoryBean;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The DAO, QueryAssist and the enum type on an in-memory H2 database behind a
 * "hibernateSessionFactory" LocalSessionFactoryBean.
 */
class HibernateEntityDaoTest {

	public static class PersonDao extends HibernateEntityDao<Person, Long> {
	}

	@Configuration
	static class Config {
		@Bean
		DataSource dataSource() {
			// DB_CLOSE_DELAY=-1 keeps the in-memory database alive while the JVM runs; otherwise
			// it would vanish when its last connection closes, and this data source opens a new
			// connection for each request.
			return new DriverManagerDataSource("jdbc:h2:mem:comn;DB_CLOSE_DELAY=-1", "sa", "");
		}

		@Bean
		LocalSessionFactoryBean hibernateSessionFactory(DataSource dataSource) {
			LocalSessionFactoryBean factory = new LocalSessionFactoryBean();
			factory.setDataSource(dataSource);
			factory.setAnnotatedClasses(Person.class);
			Properties properties = new Properties();
			properties.setProperty("hibernate.dialect", "org.hibernate.dialect.H2Dialect");
			// create builds the schema from Person when the factory starts.
			properties.setProperty("hibernate.hbm2ddl.auto", "create");
			factory.setHibernateProperties(properties);
			return factory;
		}

		@Bean
		HibernateTransactionManager transactionManager(SessionFactory hibernateSessionFactory) {
			return new HibernateTransactionManager(hibernateSessionFactory);
		}

		@Bean
		PersonDao personDao() {
			return new PersonDao();
		}
	}

	static AnnotationConfigApplicationContext context;
	static PersonDao dao;
	static TransactionTemplate tx;

	@BeforeAll
	static void start() {
		context = new AnnotationConfigApplicationContext(Config.class);
		dao = context.getBean(PersonDao.class);
		tx = new TransactionTemplate(context.getBean(HibernateTransactionManager.class));
	}

	@AfterAll
	static void stop() {
		context.close();
	}

	<T> T inTx(Supplier<T> work) {
		// Each call gets its own transaction, committed when the work returns normally, and its
		// value is passed back out.
		return tx.execute(status -> work.get());
	}

	@BeforeEach
	void rows() {
		// Clearing first means every test starts from the same three rows, whatever an earlier
		// test changed.
		inTx(() -> dao.executeHql("delete from Person"));
		inTx(() -> {
			dao.saveAll(List.of(new Person("ann", 20, Person.Level.LOW), new Person("bob", 30, Person.Level.HIGH),
					new Person("cid", 40, Person.Level.HIGH)));
			return null;
		});
	}

	@Test
	void saveGetUpdateDelete() {
		Long id = inTx(() -> {
			Person p = new Person("dan", 50, Person.Level.LOW);
			dao.save(p);
			// save fills in the id, which later transactions use to find the row again.
			return p.getId();
		});
		inTx(() -> {
			Person p = dao.get(id);
			p.setAge(51);
			dao.update(p);
			return null;
		});
		// Both getOne and loadOne see the age committed in the previous transaction.
		assertEquals(51, inTx(() -> dao.getOne(id)).getAge());
		assertEquals(51, inTx(() -> dao.loadOne(id)).getAge());
		assertTrue(inTx(() -> dao.isExist(Person.class, id)));
		assertTrue(inTx(() -> dao.delete(id)));
		assertNull(inTx(() -> dao.get(id)));
		// Deleting an id that no longer exists returns false.
		assertFalse(inTx(() -> dao.delete(id)));
	}

	@Test
	void findByHqlAndSql() {
		assertEquals(List.of("bob", "cid"), names(inTx(() -> dao.findByHql("from Person where age > ? order by name", 25))));
		// A list or an int array bound to a single in (?) stands for all of its elements.
		assertEquals(List.of("ann", "cid"), names(inTx(() -> dao.findBySql("select * from person where name in (?) order by name", List.of("ann", "cid")))));
		assertEquals(List.of("ann", "cid"), names(inTx(() -> dao.findBySql("select * from person where age in (?) order by name", new int[] { 20, 40 }))));
		List<Map> rows = inTx(() -> dao.findBySql(Map.class, "select name as n from person where age = ?", 30));
		assertEquals("bob", rows.get(0).get("N"));
		// findFirst takes the first row of the ordered result, the one aged 40.
		assertEquals("cid", inTx(() -> dao.findFirst("from Person order by age desc")).getName());
	}

	@Test
	void pageAndCount() {
		// Both arguments are 2, and with three matches the page below holds only the third by age,
		// as the second page of two rows would.
		Paginate paginate = new Paginate(2, 2);
		List<Person> page = inTx(() -> dao.findPageBySql("select * from person where age >= ? order by age", "select count(*) from person where age >= ?", paginate, 20));
		// The count query fills the total in paginate, independent of the page's size.
		assertEquals(3, paginate.getTotalCount());
		assertEquals(List.of("cid"), names(page));
		// An enum value binds as a parameter; two rows are HIGH.
		assertEquals(2L, inTx(() -> dao.countByHql("from Person where level = ?", Person.Level.HIGH)));
		// A bare from clause is enough for countBySql.
		assertEquals(3L, inTx(() -> dao.countBySql("from person")));
	}

	@Test
	void queryAssistWhereAndPage() {
		Map<String, Object> params = new HashMap<>();
		params.put("name", "b");
		params.put("minAge", 25);
		params.put("names", "bob,cid,eve");
		List<Person> list = inTx(() -> {
			QueryAssist assist = QueryAssist.build(dao.getSession(), params, "select * from person");
			assist.addLikeParam("name", "name");
			assist.addGtEtParam("minAge", "age");
			assist.addOrInParam("names", "name");
			return assist.queryListBySql(Person.class);
		});
		// The query has no order by, so names are sorted before comparing.
		assertEquals(List.of("bob", "cid"), names(list).stream().sorted().toList());

		Paginate paginate = new Paginate(1, 1);
		List<Map> maps = inTx(() -> {
			QueryAssist assist = QueryAssist.build(dao.getSession(), params);
			assist.addGtEtParam("minAge", "p.age");
			return assist.queryPageByHql(Map.class, "select p.name as name from Person p where 1=1", "order by p.age desc",
					"select count(*) from Person p where 1=1", paginate);
		});
		// The total is 2, the rows aged 25 or more, so the added condition reaches the count too;
		// the page of size 1, ordered by age descending, holds the row aged 40.
		assertEquals(2, paginate.getTotalCount());
		assertEquals("cid", maps.get(0).get("name"));
	}

	@Test
	void queryAssistKeepsEachConditionWhole() {
		Map<String, Object> params = new HashMap<>();
		params.put("minAge", 25);
		params.put("names", "bob,cid");
		assertEquals(List.of("bob"), names(inTx(() -> {
			// Appended without brackets, the and would bind tighter than the or and let the row
			// aged 20 through on its name; only the row aged 30 returns, so the base condition is
			// kept whole.
			QueryAssist assist = QueryAssist.build(dao.getSession(), params, "select * from person where name = 'ann' or name = 'bob'");
			assist.addGtEtParam("minAge", "age");
			return assist.queryListBySql(Person.class);
		})));
		assertEquals(List.of("bob", "cid"), names(inTx(() -> {
			QueryAssist assist = QueryAssist.build(dao.getSession(), params, "select * from person");
			// With only the or-in condition, the two listed names match.
			assist.addOrInParam("names", "name");
			return assist.queryListBySql(Person.class);
		})).stream().sorted().toList());
		assertEquals(List.of("bob", "cid"), names(inTx(() -> {
			// A base query ending in a bare where still takes the added condition.
			QueryAssist assist = QueryAssist.build(dao.getSession(), params, "select * from person where");
			assist.addGtEtParam("minAge", "age");
			return assist.queryListBySql(Person.class);
		})).stream().sorted().toList());
	}

	@Test
	void enumColumnStoresTheName() {
		assertEquals("HIGH", inTx(() -> dao.findBySql(Map.class, "select level as l from person where name = ?", "bob")).get(0).get("L"));
		inTx(() -> dao.executeSql("update person set level = 'GONE' where name = ?", "bob"));
		// The callback supplies a constant when the stored name, here GONE, matches none.
		EntityEnumType.setNotFindCallback((type, name) -> Person.Level.LOW);
		try {
			assertEquals(Person.Level.LOW, inTx(() -> dao.findUniqueByHql("from Person where name = ?", "bob")).getLevel());
		} finally {
			// The callback is static, so it is cleared in finally to keep other tests from seeing
			// it.
			EntityEnumType.setNotFindCallback(null);
		}
	}

	static List<String> names(List<Person> people) {
		return people.stream().map(Person::getName).toList();
	}
}
