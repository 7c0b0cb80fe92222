package unnamed

class TagGroup(val tagTitle: String, oreders: MutableList<String>) {

    /**
     * The list passed in is kept as is, not copied.
     */
    val orders = oreders
}
