package databinding

/** The binding type that FingerPickerView declares; nothing creates or reads one yet. */
class FingerPickerBinding
