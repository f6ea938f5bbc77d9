package com.miroro.oasis.toolkit.guide;

public class GuideView {
}
