package com.miroro.oasis.utils;

public class AnimationUtils2 {
}
