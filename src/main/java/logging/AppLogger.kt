package logging

object AppLogger {
    fun log(message: String) = Logger.debug(message)
}
