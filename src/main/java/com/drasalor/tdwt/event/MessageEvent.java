/*
 * Pairs a string tag, normally one of the constants below, with an optional untyped payload held
 * in date; both fields stay mutable through the setters.
 */
package com.drasalor.tdwt.event;

public class MessageEvent {

    public static final String WEBSOCKETCONNECT = "webSocketConnect";
    public static final String WEBSOCKETDISCONNECT = "webSocketDisConnect";
    public static final String LOGINSUCCESS = "lgoinSuccess";
    public static final String CHOOSEBOXCONTACT = "chooseBoxContact";
    public static final String BINDTERMINAL = "bindTerminal";
    public static final String INITUSERINFO = "initUserInfo";
    public static final String JUMPTOTRACKPAGE = "JumpToTrackPage";//跳转到轨迹回放界面
    public static final String INITMOREFRAGMENTREDDOT = "initMoreFragmentRedDot";
    public static final String INITMAINACTIVITYMOREREDDOT = "initMainActivityMoreFragmentRedDot";
    /**
     * Plain string, so any value is accepted, not only the constants.
     */
    private String message;
    /**
     * Stays null when the one-argument constructor is used.
     */
    private Object date;

    public MessageEvent(String message) {
        this.message = message;
    }

    public MessageEvent(String message, Object date) {
        this.message = message;
        this.date = date;
    }

    public String getMessage() {
        return message;
    }



    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Callers must cast the result to the type the sender stored; a wrong cast throws
     * ClassCastException.
     */
    public Object getDate() {
        return date;
    }

    public void setDate(Object date) {
        this.date = date;
    }
}
