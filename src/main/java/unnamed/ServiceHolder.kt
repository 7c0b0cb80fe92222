/*
 * Holds one ServiceInterface, set to a ServiceImpl when the object initializes; calling the empty
 * init() forces that initialization.
 */
package unnamed

object ServiceHolder {

    @JvmStatic
    var service: ServiceInterface

    init {
        this.service = ServiceImpl()
    }
    @JvmStatic
    fun init() {}
}
