package com.miroro.zues.toolkit.image;

/**
 * ImageProcessor appends "." and an extension to the result.
 */
public interface FileNameGenerator {

    /**
     * Generates image output file name by specified original file name
     *
     * @param oldName the original file name
     * @return the generated file name
     */
    String generate(String oldName);

}
