package unnamed

/**
 * Span for links inside running text (agreements, policies); the click opens the page in the
 * subclass' onClick.
 */
open class LinkClickSpan : TextClickSpan()
