package com.brideno.audio;

/**
 * View types of the resource list; UNKNOWN (0, RecyclerView's default type) gets the plain row.
 */
public enum ResourceType {
    UNKNOWN, MP3, M4A, PDF, EPUB, JPG, DOCX, PNG;

    public int getValue() {
        return ordinal();
    }

    public static ResourceType parse(int viewType) {
        return viewType > 0 && viewType < values().length ? values()[viewType] : UNKNOWN;
    }
}
