/*
 * Holds the settings ImageProcessor reads when decoding and compressing: a cap on the smaller
 * edge, output format and quality, EXIF auto-rotation, a byte cap, a pixel cap, and where output
 * goes and how it is named. Values are set through Builder and copied in by the constructor, and
 * fields the builder never sets keep Java defaults of 0, null or false.
 * ImageProcessor.withDefaults later overwrites the zero or null ones in place through the setters.
 * autoRotate and maxBytes have no setters and are left as given.
 */
package com.miroro.zues.toolkit.image;

import android.graphics.Bitmap;

import java.io.File;

public class ImageOptions {

    /**
     * Cap in pixels for the smaller image edge; decodeBitmap derives its sample size from it.
     */
    private int maxSize;
    private Bitmap.CompressFormat format;
    /**
     * Passed to Bitmap.compress, which accepts 0 to 100. compressBitmap lowers it in steps of 5
     * and then sets it to 100.
     */
    private int quality;
    private boolean autoRotate;
    /**
     * Zero or below turns byte capping off. Above zero, decodeBitmap re-encodes at falling quality
     * until the encoded size fits or the quality runs out.
     */
    private long maxBytes;
    private long maxPixels;
    private File outputDir;
    private FileNameGenerator fileNameGenerator;


    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * Package-private, so only code in this package, such as ImageProcessor, reads the format.
     */
    Bitmap.CompressFormat getFormat() {
        return format;
    }

    public void setFormat(Bitmap.CompressFormat format) {
        this.format = format;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public boolean isAutoRotate() {
        return autoRotate;
    }

    public long getMaxBytes() {
        return maxBytes;
    }

    public File getOutputDir() {
        return outputDir;
    }

    public void setOutputDir(File outputDir) {
        this.outputDir = outputDir;
    }

    public FileNameGenerator getFileNameGenerator() {
        return fileNameGenerator;
    }

    public void setFileNameGenerator(FileNameGenerator fileNameGenerator) {
        this.fileNameGenerator = fileNameGenerator;
    }

    /**
     * This is a pixel count. Zero or below becomes ImageProcessor.DEFAULT_MAX_PIXELS.
     */
    public long getMaxPixels() {
        return maxPixels;
    }

    public void setMaxPixels(long maxPixels) {
        this.maxPixels = maxPixels;
    }

    /**
     * Copies every builder field, so changes made to the builder afterwards do not reach an
     * options object that was already built.
     */
    public ImageOptions(Builder builder) {
        this.maxSize = builder.maxSize;
        this.format = builder.format;
        this.quality = builder.quality;
        this.autoRotate = builder.autoRotate;
        this.maxBytes = builder.maxBytes;
        this.outputDir = builder.outputDir;
        this.fileNameGenerator = builder.fileNameGenerator;
        this.maxPixels = builder.maxPixels;
    }

    /**
     * Each with method stores its value unchecked and returns the same builder for chaining;
     * missing values are filled in only when ImageProcessor applies its defaults.
     */
    public static class Builder {

        private int maxSize;
        private Bitmap.CompressFormat format;
        private int quality;
        private boolean autoRotate;
        private long maxBytes;
        private long maxPixels;
        private File outputDir;
        private FileNameGenerator fileNameGenerator;

        /**
         * Set max size of the smaller edge
         *
         * @param maxSize the max size
         */
        public Builder withMaxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        /**
         * Set the output format
         */
        public Builder withFormat(Bitmap.CompressFormat format) {
            this.format = format;
            return this;
        }

        /**
         * Set the output quality
         *
         * @param quality 1-100
         */
        public Builder withQuality(int quality) {
            this.quality = quality;
            return this;
        }

        /**
         * If need auto rotate
         */
        public Builder withAutoRotate(boolean autoRotate) {
            this.autoRotate = autoRotate;
            return this;
        }

        /**
         * Set max bytes of the output file
         *
         * @param maxBytes the max bytes
         */
        public Builder withMaxBytes(long maxBytes) {
            this.maxBytes = maxBytes;
            return this;
        }

        /**
         * Set output directory of the compressed file
         */
        public Builder withOutputDir(File outputDir) {
            this.outputDir = outputDir;
            return this;
        }

        public Builder withFileNameGenerator(FileNameGenerator fileNameGenerator) {
            this.fileNameGenerator = fileNameGenerator;
            return this;
        }

        public Builder withMaxPixels(long maxPixels) {
            this.maxPixels = maxPixels;
            return this;
        }

        public ImageOptions build() {
            return new ImageOptions(this);
        }
    }

}
