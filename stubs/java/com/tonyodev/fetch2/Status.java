package com.tonyodev.fetch2;

/** Stand-in for Fetch's download states (Fetch is not served by any registry). */
public enum Status {
    QUEUED, DOWNLOADING, PAUSED, COMPLETED, FAILED, REMOVED
}
