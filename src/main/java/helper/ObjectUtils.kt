package helper

object ObjectUtils {
    fun isEmpty(any: Any?) = any == null || (any is CharSequence && any.isEmpty())
}
