// Stand-in for the maker's logger library (not served): the log levels it is set with.
package com.fenrorex.logger;

public enum LogLevel {
    FULL, NONE
}
