/*
 * Holds one chat row as the generated Chat entity: a nullable Long id plus content, sender and
 * send time. Field and accessor names follow the generator's property names, hence getWho_sent.
 */
package br.com.normemex.module.storage.database.model;

import java.util.Date;

public class Chat {

    private Long id;
    private String content;
    private String who_sent;
    private java.util.Date sent;

    public Chat() {}

    public Chat(Long id) {
        this.id = id;
    }

    /**
     * Sets all four fields without checks, although the schema marks content, who_sent and sent as
     * not null.
     */
    public Chat(Long id, String content, String who_sent, Date sent) {
        this.id = id;
        this.content = content;
        this.who_sent = who_sent;
        this.sent = sent;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getWho_sent() {
        return who_sent;
    }

    public void setWho_sent(String who_sent) {
        this.who_sent = who_sent;
    }

    public Date getSent() {
        return sent;
    }

    public void setSent(Date sent) {
        this.sent = sent;
    }

}
