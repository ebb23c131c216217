package app.analytics

/**
 * One instance per name, created on first request and never removed.
 */
class ScopedInstance private constructor() {

    //cache implementation
    val cache: Cache = CacheImpl()

    //storage implementation
    val storage: Storage = StorageImpl()

    companion object {

        private val lock = Any()
        private val instances = LinkedHashMap<String, ScopedInstance>()

        /**
         * Returns the instance registered under the given name, creating it on first use
         */
        @JvmStatic
        fun getInstance(instanceName: String): ScopedInstance {

            // The lock makes the lookup and insert atomic, so concurrent callers for one name
            // share an instance.
            synchronized(lock) {
                return instances.getOrPut(instanceName) {
                    ScopedInstance()
                }
            }
        }
    }

}
