// Stand-in for the InMobi consent SDK's error type (see ChoiceCmp).
package com.inmobi.cmp.model

enum class ChoiceError { NETWORK_FILE_NOT_FOUND_ERROR, INVALID_JSON_FORMAT, MISSING_INITIALIZATION }
