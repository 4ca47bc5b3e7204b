/*
 * Carries the fields of a welcome message response: String flags, title, text, button label and
 * id, plus two int display counters. It can be filled through the eight-argument constructor, or
 * created empty and then filled through setters or the public fields, since nothing is final.
 * toString renders the fields as an ampersand-joined key=value string. equals compares all eight
 * fields, the Strings through sameText and the ints with ==.
 */
package com.garvirio.corelib.model;

/**
 * The class model of the welcome message.
 *
 */
public class CLModelWelcomeMessage {

    public String response_code;

    public String has_wm;

    public String wm_title;

    public String wm_message;

    public String dismiss_btn_text;

    /**
     * Plain int that defaults to 0; no range is enforced, so negative values are stored as given.
     */
    public int wm_display_every;

    /**
     * Also an unchecked int defaulting to 0; equals compares it with ==.
     */
    public int wm_display_launch;

    public String wm_id;

    /**
     * Leaves every String null and both counters 0.
     */
    public CLModelWelcomeMessage() {

    }

    /**
     * Assigns the arguments with no validation. The two ints sit between dismiss_btn_text and
     * wm_id, so callers must keep that argument order.
     */
    public CLModelWelcomeMessage(String response_code, String has_wm, String wm_title, String wm_message, String dismiss_btn_text, int wm_display_every, int wm_display_launch, String wm_id) {
        this.response_code = response_code;
        this.has_wm = has_wm;
        this.wm_title = wm_title;
        this.wm_message = wm_message;
        this.dismiss_btn_text = dismiss_btn_text;
        this.wm_display_every = wm_display_every;
        this.wm_display_launch = wm_display_launch;
        this.wm_id = wm_id;
    }

    public String getDismiss_btn_text() {
        return dismiss_btn_text;
    }

    public String getHas_wm() {
        return has_wm;
    }

    public String getResponse_code() {
        return response_code;
    }

    public int getWm_display_every() {
        return wm_display_every;
    }

    public int getWm_display_launch() {
        return wm_display_launch;
    }

    public String getWm_id() {
        return wm_id;
    }

    public String getWm_message() {
        return wm_message;
    }

    public String getWm_title() {
        return wm_title;
    }

    public void setDismiss_btn_text(String dismiss_btn_text) {
        this.dismiss_btn_text = dismiss_btn_text;
    }

    public void setHas_wm(String has_wm) {
        this.has_wm = has_wm;
    }

    public void setResponse_code(String response_code) {
        this.response_code = response_code;
    }

    public void setWm_display_every(int wm_display_every) {
        this.wm_display_every = wm_display_every;
    }

    public void setWm_display_launch(int wm_display_launch) {
        this.wm_display_launch = wm_display_launch;
    }

    public void setWm_id(String wm_id) {
        this.wm_id = wm_id;
    }

    public void setWm_message(String wm_message) {
        this.wm_message = wm_message;
    }

    public void setWm_title(String wm_title) {
        this.wm_title = wm_title;
    }

    @Override
    public String toString() {
        // Null Strings print as empty values, while the ints always print their number, 0 when
        // unset. For example, an instance from the no-argument constructor gives
        // response_code=&has_wm=&wm_title=&wm_message=&dismiss_btn_text=, then the two counters
        // printed as 0, then an empty wm_id.
        return "response_code=" + (this.response_code != null ? this.response_code : "") +
                "&has_wm=" + (this.has_wm != null ? this.has_wm : "") +
                "&wm_title=" + (this.wm_title != null ? this.wm_title : "") +
                "&wm_message=" + (this.wm_message != null ? this.wm_message : "") +
                "&dismiss_btn_text=" + (this.dismiss_btn_text != null ? this.dismiss_btn_text : "") +
                "&wm_display_evry=" + this.wm_display_every +
                "&wm_display_evry=" + wm_display_launch +
                "&wm_id=" + (this.wm_id != null ? this.wm_id : "");
    }

    @Override
    public boolean equals(Object object) {
        boolean equals = false;
        if (object instanceof CLModelWelcomeMessage) {
            CLModelWelcomeMessage item = (CLModelWelcomeMessage) object;
            // Strings are compared through the argument's getters; two null Strings are equal.
            // The ints are compared with ==. A null argument
            // fails instanceof and returns false.
            if (sameText(item.getResponse_code(), this.response_code) &&
                    sameText(item.getHas_wm(), this.has_wm) &&
                    sameText(item.getWm_title(), this.wm_title) &&
                    sameText(item.getWm_message(), this.wm_message) &&
                    sameText(item.getDismiss_btn_text(), this.dismiss_btn_text) &&
                    item.getWm_display_every() == this.wm_display_every &&
                    item.getWm_display_launch() == this.wm_display_launch &&
                    sameText(item.getWm_id(), this.wm_id)) {
                equals = true;
            }
        }
        return equals;
    }

    /**
     * Null matches only null; otherwise String.equals decides, so differences in case or
     * whitespace count as unequal.
     */
    private static boolean sameText(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

}
