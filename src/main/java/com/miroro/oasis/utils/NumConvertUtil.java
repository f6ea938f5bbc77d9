package com.miroro.oasis.utils;

public class NumConvertUtil {
}
