/*
 * Immutable reference item pairing a title with a URL. Both are fixed at construction, and either
 * is null if null was passed in.
 */
package kd.fi.fatvs.business.dialogue.dto.msg;

import java.io.Serializable;

/**
 * 引用资料：标题和地址
 */
public class RefContent implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String title;
    private final String url;

    public RefContent(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
