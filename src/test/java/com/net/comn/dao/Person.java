package com.net.comn.dao;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Type;

@Entity
@Table(name = "person")
public class Person {
	public enum Level { LOW, HIGH }

	@Id
	@GeneratedValue
	private Long id;
	private String name;
	private int age;
	/**
	 * Hibernate resolves this type by its class name, so moving or renaming EntityEnumType breaks
	 * the mapping.
	 */
	@Type(type = "com.net.comn.dao.EntityEnumType")
	@Column(length = 16)
	private Level level;

	/**
	 * JPA needs the no-argument constructor to create instances when it loads rows.
	 */
	public Person() {
	}

	public Person(String name, int age, Level level) {
		this.name = name;
		this.age = age;
		this.level = level;
	}

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public int getAge() { return age; }
	public void setAge(int age) { this.age = age; }
	public Level getLevel() { return level; }
	public void setLevel(Level level) { this.level = level; }
}
