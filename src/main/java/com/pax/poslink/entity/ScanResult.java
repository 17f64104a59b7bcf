/*
 * Pairs a format and a content string that are set only by the constructor, since no setters
 * exist; neither is checked for null.
 */
package com.pax.poslink.entity;

public class ScanResult {

    public ScanResult(String format, String content) {
        this.format = format;
        this.content = content;
    }

    private String format;
    private String content;

    public String getFormat() {
        return format;
    }

    public String getContent() {
        return content;
    }
}
