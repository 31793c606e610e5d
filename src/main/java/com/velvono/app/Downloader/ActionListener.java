package com.velvono.app.Downloader;

/**
 * What a row of the Downloads screen asks of the screen, by download id.
 */
public interface ActionListener {
    void onPauseDownload(int id);

    void onResumeDownload(int id);

    void onRemoveDownload(int id);

    void onRetryDownload(int id);
}
