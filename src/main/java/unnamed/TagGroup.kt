/*
 * Holds a tag title with its list of order strings.
 */
package unnamed

class TagGroup(val tagTitle: String, orders: MutableList<String>) {

    val orders = orders
}
