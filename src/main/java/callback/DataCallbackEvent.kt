package callback

/** Hands every map that a view reports on to onDataCallback. */
abstract class DataCallbackEvent : DataCallback {
    override fun onData(map: HashMap<String, Any>) = onDataCallback(map)

    abstract fun onDataCallback(map: HashMap<*, *>?)
}
