package com.braverel.pivot.ui.arc.common;

/**
 * One row of an ARC form list: its title, its field id (see ItemSpec) and the error flags the
 * mandatory and e-mail checks set on it.
 */
public class ItemBean {

    private int id;
    private String title;
    private String content;
    private boolean errorMandatory;
    private boolean errorEmail;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public boolean isErrorMandatory() {
        return errorMandatory;
    }

    public void setErrorMandatory(boolean errorMandatory) {
        this.errorMandatory = errorMandatory;
    }

    public boolean isErrorEmail() {
        return errorEmail;
    }

    public void setErrorEmail(boolean errorEmail) {
        this.errorEmail = errorEmail;
    }
}
