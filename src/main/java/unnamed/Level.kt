/*
 * LogPrinter tests for HEADERS or BODY by equality, not by order.
 */
package unnamed

/**
 * How much HttpLogInterceptor logs: NONE nothing, BASIC request and status lines,
 * HEADERS also the headers, BODY also the text bodies.
 */
enum class Level {
    NONE,
    BASIC,
    HEADERS,
    BODY
}
