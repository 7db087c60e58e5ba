package app.consent.config

/** A choice as written into the US privacy string. */
enum class ConsentChoice(val value: String) { YES("Y"), NO("N"), NOT_APPLICABLE("-") }
