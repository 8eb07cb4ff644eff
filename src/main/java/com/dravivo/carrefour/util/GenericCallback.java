package com.dravivo.carrefour.util;

/**
 * One-value completion callback; CommentFragment reports through it whether anything changed.
 */
public interface GenericCallback {
    void done(int result);
}
