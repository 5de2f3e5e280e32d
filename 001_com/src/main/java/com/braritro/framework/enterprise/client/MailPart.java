/*
 * Serializable mail body part in one of three shapes chosen by constructor: a binary attachment
 * with a name, a text body, or a container of nested parts. Fields the chosen constructor does not
 * set stay null, and the two predicates tell the shapes apart from those nulls; the content id is
 * set only through its setter.
 */
package com.braritro.framework.enterprise.client;

import java.io.Serializable;

public class MailPart implements Serializable {
    private byte[] content;
    private String contentType;
    private String attachmentName;
    private String textContent;
    private MailPart[] embededParts;
    private String contentId;

    public MailPart(String contentType, String attachmentName, byte[] content) {
        this.content = content;
        this.attachmentName = attachmentName;
        this.contentType = contentType;
    }

    public MailPart(String contentType, String content) {
        this.textContent = content;
        this.contentType = contentType;
    }

    public MailPart(MailPart[] embededParts) {
        this.embededParts = embededParts;
    }

    public boolean isBinaryPart() {
        return content != null;
    }

    public String getContentType() {
        return contentType;
    }

    public byte[] getContent() {
        return content;
    }

    public String getAttachmentName() {
        return attachmentName;
    }

    public String getTextContent() {
        return textContent;
    }

    public MailPart[] getEmbededParts() {
        return embededParts;
    }

    public String getContentId() {
        return contentId;
    }

    /**
     * An empty nested array counts as not multipart, so a container built from zero parts reads as
     * neither binary nor multipart.
     */
    public boolean isMultipart() {
        return embededParts != null && embededParts.length > 0;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }
}
