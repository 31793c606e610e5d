/*
 * Shows downloads as rows kept newest first by creation time, each row holding the latest Download
 * plus the speed and time left last reported for it. addDownload inserts a new download at its
 * place or refreshes one it already holds. update carries the progress figures and drops a
 * download once its status is REMOVED. onBindViewHolder turns a row's status into its status text
 * and action button. Button clicks report back through the ActionListener by download id, while a
 * tap on a completed row starts FilesOpenerActivity with the file's path.
 */
package com.velvono.app.Downloader;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Status;
import com.velvono.app.FilesOpenerActivity;
import com.velvono.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The Downloads screen's rows, newest first. Each row's action pauses, resumes or retries by the
 * download's status, and a tap on a completed one opens the file.
 */
public class FileAdapter extends RecyclerView.Adapter<FileAdapter.ViewHolder> {
    private final ActionListener actionListener;
    /**
     * Kept in descending order of Download.getCreated(); indexes here are the adapter positions
     * passed to the notify calls.
     */
    private final List<Row> rows = new ArrayList<>();

    public FileAdapter(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    private static class Row {
        Download download;
        /**
         * -1 means no time left has been reported yet, and bytesPerSecond stays 0 until the first
         * update; while a figure has that value, onBindViewHolder leaves it out of the status
         * text.
         */
        long etaInMilliSeconds = -1;
        long bytesPerSecond;

        Row(Download download) {
            this.download = download;
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title, status;
        final ProgressBar progress;
        final MaterialButton action, remove;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.downloadTitle);
            status = itemView.findViewById(R.id.downloadStatus);
            progress = itemView.findViewById(R.id.downloadProgress);
            action = itemView.findViewById(R.id.downloadAction);
            remove = itemView.findViewById(R.id.downloadRemove);
        }
    }

    /**
     * Adds a download once, by id; a download it already has refreshes that row.
     */
    public void addDownload(Download download) {
        // The whole list is scanned before inserting, because a row with the same id may sit after
        // the insertion point. position ends just past the last row created at or after the new
        // one. With rows created 30, 20, 10 and a new download created 25, only the first row
        // counts, so position is 1 and the list becomes 30, 25, 20, 10. A download with an equal
        // time goes after the rows already there.
        int position = 0;
        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);
            if (row.download.getId() == download.getId()) {
                // A refresh replaces only the Download; the speed and time left from the last
                // update stay.
                row.download = download;
                notifyItemChanged(i);
                return;
            }
            if (row.download.getCreated() >= download.getCreated()) position = i + 1;
        }
        rows.add(position, new Row(download));
        notifyItemInserted(position);
    }

    /**
     * Refreshes the download's row; a removed download leaves the list.
     */
    public void update(Download download, long etaInMilliSeconds, long bytesPerSecond) {
        // A download with no row yet is ignored here; only addDownload creates rows.
        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);
            if (row.download.getId() == download.getId()) {
                if (download.getStatus() == Status.REMOVED) {
                    // Returning right after the removal keeps the index valid for
                    // notifyItemRemoved.
                    rows.remove(i);
                    notifyItemRemoved(i);
                } else {
                    row.download = download;
                    row.etaInMilliSeconds = etaInMilliSeconds;
                    row.bytesPerSecond = bytesPerSecond;
                    notifyItemChanged(i);
                }
                return;
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.download_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Row row = rows.get(position);
        Download download = row.download;
        // Copied into a local so each click lambda reports this row's id.
        int id = download.getId();
        holder.title.setText(new File(download.getFile()).getName());
        // Negative progress is shown as zero.
        holder.progress.setProgress(Math.max(download.getProgress(), 0));
        holder.remove.setOnClickListener(v -> actionListener.onRemoveDownload(id));
        // Holders are recycled, so the hidden button and row click that a completed row sets are
        // reset on every bind before the status decides them again.
        holder.action.setVisibility(View.VISIBLE);
        holder.itemView.setOnClickListener(null);
        switch (download.getStatus()) {
            case QUEUED:
            case DOWNLOADING:
                String status = download.getStatus() == Status.QUEUED ? "Queued" : "Downloading";
                // Integer divisions: 2560 bytes per second shows as 2 KB/s and 4500 ms as 4 s
                // left, so a speed under 1024 bytes per second shows 0 KB/s.
                if (row.bytesPerSecond > 0) status += ", " + (row.bytesPerSecond / 1024) + " KB/s";
                if (row.etaInMilliSeconds >= 0) status += ", " + (row.etaInMilliSeconds / 1000) + " s left";
                holder.status.setText(status);
                holder.action.setText("Pause");
                holder.action.setOnClickListener(v -> actionListener.onPauseDownload(id));
                break;
            case PAUSED:
                holder.status.setText("Paused");
                holder.action.setText("Resume");
                holder.action.setOnClickListener(v -> actionListener.onResumeDownload(id));
                break;
            case FAILED:
                holder.status.setText("Failed: " + download.getError());
                holder.action.setText("Retry");
                holder.action.setOnClickListener(v -> actionListener.onRetryDownload(id));
                break;
            // Every status not named above lands here, shown as Completed with the action hidden
            // and the row opening the file.
            default:
                holder.status.setText("Completed");
                holder.action.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(v -> {
                    Intent intent = new Intent(v.getContext(), FilesOpenerActivity.class);
                    intent.putExtra("filePath", download.getFile());
                    v.getContext().startActivity(intent);
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}
