// Stands in for JDIC's org.jdesktop.jdic.desktop.Message (not served by any registry here): a mail message.
package org.jdesktop.jdic.desktop;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Message {
    private List toAddrs = new ArrayList();
    private List attachments = new ArrayList();
    private String subject;
    private String body;

    public Iterator getToAddrs() {
        return toAddrs.iterator();
    }

    public void setToAddrs(List toAddrs) {
        this.toAddrs = toAddrs;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Iterator getAttachments() {
        return attachments.iterator();
    }

    /**
     * The list is stored unchecked here, whereas JDIC throws IOException when an attached file
     * does not exist or can't be read.
     */
    public void setAttachments(List attachments) throws IOException {
        this.attachments = attachments;
    }
}
