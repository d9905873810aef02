package com.pelvolor.apps.mediaguide;

/**
 * Content of a tip card shown in a list: title, message, button text and whether the close bar on
 * top is shown.
 */
public class UpgradeDialogConfig {

    private String title;
    private String msg;
    private String okBtnTxt;
    private boolean showTopX;

    public UpgradeDialogConfig(String title, String msg, String okBtnTxt, boolean showTopX) {
        this.title = title;
        this.msg = msg;
        this.okBtnTxt = okBtnTxt;
        this.showTopX = showTopX;
    }

    public String getTitle() {
        return title;
    }

    public String getMsg() {
        return msg;
    }

    public String getOkBtnTxt() {
        return okBtnTxt;
    }

    public boolean isShowTopX() {
        return showTopX;
    }
}
