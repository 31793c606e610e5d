package com.tonyodev.fetch2;

/** Stand-in for Fetch's Request (Fetch is not served by any registry): a URL and the file to save it to. */
public class Request {
    private final String url;
    private final String file;

    public Request(String url, String file) {
        this.url = url;
        this.file = file;
    }

    public String getUrl() {
        return url;
    }

    public String getFile() {
        return file;
    }

    public int getId() {
        return url.hashCode() * 31 + file.hashCode();
    }
}
