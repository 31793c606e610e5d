package com.tonyodev.fetch2;

/** Stand-in for Fetch's download errors (Fetch is not served by any registry). */
public enum Error {
    NONE, HTTP_NOT_FOUND, REQUEST_NOT_SUCCESSFUL, CONNECTION_ERROR, WRITE_PERMISSION_DENIED
}
