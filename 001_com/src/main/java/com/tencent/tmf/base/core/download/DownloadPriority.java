package com.tencent.tmf.base.core.download;

/** Order in which queued tasks start: higher first, then by sequence number. */
public enum DownloadPriority {
    LOW, MEDIUM, HIGH, IMMEDIATE
}
