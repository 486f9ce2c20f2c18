package com.java.comn.reflectasm;

/** Uses bytecode generation to create an instance of objects which have a public no-arg constructor. */
abstract class PublicConstructorAccess extends ConstructorAccess {
}
