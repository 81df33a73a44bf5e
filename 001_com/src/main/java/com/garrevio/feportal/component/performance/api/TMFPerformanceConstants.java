package com.garrevio.feportal.component.performance.api;

/**
 * Log levels and scene modes of the performance service.
 */
public interface TMFPerformanceConstants {
    int LevelOff = 0;
    int LevelError = 1;
    int LevelWarn = 2;
    int LevelInfo = 3;
    int LevelDebug = 4;
    int ModeAll = 0;
    int ModeStable = 1;
}
