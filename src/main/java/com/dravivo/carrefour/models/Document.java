/*
 * Describes an uploaded document by its id, title, path, upload date and type, plus whether it has
 * been applied for. Nothing fills the fields except setApplied, which sets the flag.
 */
package com.dravivo.carrefour.models;

public class Document {
    public static final int DOC_TYPE_VACANCY = 1;
    public static final int DOC_TYPE_BENEFITS = 2;

    private int docRid;
    private String title;
    private String documentPath;
    private String uploadedDate;
    //1-> vacancies //2-> benefits
    private int docType;
    /**
     * The only field with a setter, so the applied state can change after the document is loaded.
     */
    private boolean applied;

    public String getTitle() {
        return title;
    }

    public String getDocumentPath() {
        return documentPath;
    }

    public String getUploadedDate() {
        return uploadedDate;
    }

    public int getDocType() {
        return docType;
    }

    public int getDocRid() {
        return docRid;
    }

    public boolean isApplied() {
        return applied;
    }

    public void setApplied(boolean applied) {
        this.applied = applied;
    }
}
