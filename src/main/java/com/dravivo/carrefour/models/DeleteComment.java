/*
 * Bundles a comment's id, its parent and context ids and a comment count, all set once in the
 * constructor; no method in the class reads them back.
 */
package com.dravivo.carrefour.models;

public class DeleteComment {

    private int commentRid;
    private int parentRid;
    private int contextType;
    private int contextRid;
    private int commentCount;

    public DeleteComment(int commentRid, int parentRid, int contextType, int contextRid, int commentCount) {
        this.commentRid = commentRid;
        this.parentRid = parentRid;
        this.contextType = contextType;
        this.contextRid = contextRid;
        this.commentCount = commentCount;
    }
}
