package callback

interface DataCallback {
    fun onData(map: HashMap<String, Any>)
}
