/*
 * Mutable holder for one parsed message. It keeps a title, plain text, HTML text and button label,
 * each with an Ar variant that PDMSMessage prefers when the device language is ar, plus a target
 * URL, a timestamp and an urgent flag. Setters store values as given without checks, and every
 * field except urgent starts null.
 */
package com.zenlator.messagelibrary;

public class MessageDetail {
    private String title;
    private String titleAr;
    private String text;
    /**
     * HTML form of the body; PDMSMessage renders it in a WebView in preference to text.
     */
    private String htmlText;
    private String htmlTextAr;
    private String textAr;
    private String button;
    private String buttonAr;
    private String url;
    private String timestamp;
    /**
     * Starts false, so a message is not urgent until setUrgent(true) is called.
     */
    private boolean urgent = false;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleAr() {
        return titleAr;
    }

    public void setTitleAr(String titleAr) {
        this.titleAr = titleAr;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTextAr() {
        return textAr;
    }

    public void setTextAr(String textAr) {
        this.textAr = textAr;
    }

    public String getHtmlText() {
        return htmlText;
    }

    public void setHtmlText(String htmlText) {
        this.htmlText = htmlText;
    }

    public String getHtmlTextAr() {
        return htmlTextAr;
    }

    public void setHtmlTextAr(String htmlTextAr) {
        this.htmlTextAr = htmlTextAr;
    }

    public String getButton() {
        return button;
    }

    public void setButton(String button) {
        this.button = button;
    }

    public String getButtonAr() {
        return buttonAr;
    }

    public void setButtonAr(String buttonAr) {
        this.buttonAr = buttonAr;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isUrgent() {
        return urgent;
    }

    public void setUrgent(boolean urgent) {
        this.urgent = urgent;
    }

}
