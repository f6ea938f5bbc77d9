/*
 * Empty class in the danmu bean package, with no fields or methods.
 */
package com.miroro.oasis.bean.DanmuBeans;

public class DanMu {

}
