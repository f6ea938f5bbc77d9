package com.miroro.oasis.myhttp;

public class ResponseParser {
}
