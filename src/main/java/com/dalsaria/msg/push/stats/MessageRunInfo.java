/*
 * Serializable carrier for the message id and click type used by postMessageInfo. msgType and
 * installType have no setters, so they stay null and appear only in toString.
 */
package com.dalsaria.msg.push.stats;

import java.io.Serializable;

public class MessageRunInfo implements Serializable {

    private String msgId;
    private String msgType;
    private String installType;
    private String cType;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    /**
     * A null becomes an empty string, so this getter never returns null.
     */
    public String getCType() {
        return cType != null ? cType : "";
    }

    public void setCType(String cType) {
        this.cType = cType;
    }

    @Override
    public String toString() {
        return "MessageRunInfo{" +
                "msgid='" + msgId + '\'' +
                ", msgtype='" + msgType + '\'' +
                ", installtype='" + installType + '\'' +
                ", ctype='" + cType + '\'' +
                '}';
    }
}
