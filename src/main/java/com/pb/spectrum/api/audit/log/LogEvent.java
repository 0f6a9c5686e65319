package com.pb.spectrum.api.audit.log;

import java.util.ArrayList;
import java.util.List;

/**
 * An audit event: the user it concerns, its category and type, and the tags added to it.
 */
public class LogEvent {

    private final String user;

    private final String category;

    private final String type;

    /**
     * Tags keep insertion order and duplicates; getTags returns this live list, so callers can add
     * to it directly.
     */
    private final List<String> tags = new ArrayList<>();

    public LogEvent(String user, String category, String type) {
        this.user = user;
        this.category = category;
        this.type = type;
    }

    public void tag(String tag) {
        tags.add(tag);
    }

    public String getUser() {
        return user;
    }

    public String getCategory() {
        return category;
    }

    public String getType() {
        return type;
    }

    public List<String> getTags() {
        return tags;
    }
}
