package unnamed

/**
 * EventBus payload: type names the event (e.g. "login_succeed"), data carries its value, if any.
 */
class MessageEvent(val type: String, val data: Any?)
