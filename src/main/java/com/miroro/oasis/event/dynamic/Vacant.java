/*
 * Declares a class with no fields or methods, so it carries no data.
 */
package com.miroro.oasis.event.dynamic;

public class Vacant {

}
