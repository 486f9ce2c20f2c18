package com.java.comn.reflectasm;

import com.esotericsoftware.reflectasm.ConstructorAccess;

/** Uses bytecode generation to create an instance of objects which have a public no-arg constructor. */
abstract class PublicConstructorAccess extends ConstructorAccess {
}
