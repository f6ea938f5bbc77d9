/*
 * Declares no fields or methods, so an instance carries no data.
 */
package com.miroro.oasis.bean;

public class PlayUrl {
}
