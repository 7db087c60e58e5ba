/*
 * Common AppCompat base for the SDK's activities, adding no behaviour.
 */
package com.talvafen.panther.sdk.commons.ui.activity

import androidx.appcompat.app.AppCompatActivity

open class BALBaseActivity : AppCompatActivity()
