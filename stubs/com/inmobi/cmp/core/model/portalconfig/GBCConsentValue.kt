// Stand-in for the InMobi consent SDK's Google basic consent value (see ChoiceCmp).
package com.inmobi.cmp.core.model.portalconfig

enum class GBCConsentValue { GRANTED, DENIED }
