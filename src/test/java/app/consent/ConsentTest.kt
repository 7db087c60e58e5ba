/*
 * Robolectric tests for the consent code: the publisher config that CoreConfig builds, typed reads
 * and writes of PreferenceStorage over the default shared preferences, how the privacy string is
 * stored, CMP loading tied to activity starts and stops, and back handling in the consent dialog.
 * The last test checks small helpers. All tests share one application, so preferences and
 * singletons carry over between them, which is why the CMP test resets the state it reads first.
 */
package app.consent

import android.app.Activity
import android.app.Application
import androidx.preference.PreferenceManager
import app.consent.config.ConsentChoice
import app.consent.config.CoreConfig
import app.dialog.ConsentDialog
import app.dialog.ConsentPresenter
import com.google.android.gms.internal.cast.zzxk
import com.inmobi.cmp.ChoiceCmp
import com.inmobi.cmp.core.model.Vector
import com.inmobi.cmp.model.ChoiceError
import lifecycle.LifecycleState
import okhttp3.NoOpStub
import okhttp3.UIntArrayAccess
import okhttp3.UnsafeFetcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import storage.PreferenceKey
import storage.PreferenceStorage
import sun.misc.Unsafe

@RunWith(RobolectricTestRunner::class)
class ConsentTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun coreConfigBuildsPublisherOnlyWithNameAndPurposes() {
        // Duplicate purpose ids collapse into a set, and the defaults give version 2 and a shown
        // reject button.
        val config = CoreConfig(publisherName = "P", publisherPurposeIds = listOf(1, 1, 2), publisherFeaturesIds = listOf(3))
        assertEquals(2, config.gvlVersion)
        assertTrue(config.initScreenRejectButtonShowing)
        val publisher = config.buildPublisherConfig()!!
        assertEquals(setOf(1, 2), publisher.purposeIds)
        assertEquals(setOf(3), publisher.featureIds)
        // A publisher config needs a name and at least one purpose or legitimate-interest purpose;
        // features alone, or purposes without a name, give null.
        assertNull(CoreConfig(publisherName = "P", publisherFeaturesIds = listOf(3)).buildPublisherConfig())
        assertNull(CoreConfig(publisherPurposeIds = listOf(1)).buildPublisherConfig())
        assertNotNull(CoreConfig(publisherName = "P", publisherPurposeLegitimateInterestIds = listOf(1)).buildPublisherConfig())
    }

    @Test
    fun preferenceStorageKeepsValues() {
        val storage = PreferenceStorage(app)
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        storage.setString(PreferenceKey.PRIVACY_STRING, "a")
        assertEquals("a", storage.getString(PreferenceKey.PRIVACY_STRING))
        // Every typed setter writes under the same key, so each write replaces the last, and the
        // raw preferences confirm each type.
        storage.setInt(PreferenceKey.PRIVACY_STRING, 3)
        assertEquals(3, prefs.getInt(PreferenceKey.PRIVACY_STRING.key, 0))
        storage.setLong(PreferenceKey.PRIVACY_STRING, 4L)
        assertEquals(4L, prefs.getLong(PreferenceKey.PRIVACY_STRING.key, 0))
        storage.setBoolean(PreferenceKey.PRIVACY_STRING, true)
        assertTrue(prefs.getBoolean(PreferenceKey.PRIVACY_STRING.key, false))
        storage.removeValue(PreferenceKey.PRIVACY_STRING)
        assertFalse(prefs.contains(PreferenceKey.PRIVACY_STRING.key))

        // A vector round-trips through the stored string, and a string that can't be parsed reads
        // back as null instead of throwing.
        storage.setVector(PreferenceKey.PRIVACY_STRING, Vector(mutableSetOf(1, 5)))
        assertEquals(Vector(mutableSetOf(1, 5)), storage.getVector(PreferenceKey.PRIVACY_STRING))
        storage.setString(PreferenceKey.PRIVACY_STRING, "{bad")
        assertNull(storage.getVector(PreferenceKey.PRIVACY_STRING))

        // Reads 0 while unset, then the stored IABTCF_gdprApplies integer.
        assertEquals(0, storage.getGdprApplies())
        prefs.edit().putInt("IABTCF_gdprApplies", 1).commit()
        assertEquals(1, storage.getGdprApplies())
    }

    @Test
    fun privacyStringIsSavedUnderBothKeys() {
        val storage = PreferenceStorage(app)
        // An empty store gives an empty range.
        assertEquals("", storage.getSavedPrivacyRange(1, 3))
        storage.savePrivacyString(ConsentChoice.YES, ConsentChoice.NO, ConsentChoice.NO)
        // The three choices become "1YNN", a leading 1 and then Y or N per choice; the range 1 to
        // 3 takes characters 1 and 2, end exclusive, giving "YN".
        assertEquals("1YNN", storage.getString(PreferenceKey.PRIVACY_STRING))
        assertEquals("1YNN", storage.getString(PreferenceKey.SAVED_PRIVACY_STRING))
        assertEquals("YN", storage.getSavedPrivacyRange(1, 3))
    }

    @Test
    fun cmpLoadsOncePerForegroundSession() {
        // Resets the shared CMP and session state first, because both live for the whole process.
        ChoiceCmp.viewModel.isInfoLoaded = false
        ChoiceCmp.h = null
        LifecycleState.started = false
        val first = Robolectric.buildActivity(Activity::class.java).create().start()
        assertTrue(ChoiceCmp.viewModel.isInfoLoaded)
        assertTrue(LifecycleState.started)
        val second = Robolectric.buildActivity(Activity::class.java).create().start()
        assertNull(ChoiceCmp.h)
        // The session ends only when the last started activity stops: the first stop keeps the
        // flag, the second clears it.
        first.stop()
        assertTrue(LifecycleState.started)
        second.stop()
        assertFalse(LifecycleState.started)

        // Restarting begins a new session, which sets h; stopping ends it and clears h again.
        first.restart()
        assertNotNull(ChoiceCmp.h)
        first.stop()
        assertNull(ChoiceCmp.h)
        assertFalse(LifecycleState.started)
    }

    @Test
    fun consentDialogBackClosesThroughPresenter() {
        var closed = false
        val dialog = ConsentDialog(Robolectric.buildActivity(Activity::class.java).setup().get(), ConsentPresenter { closed = true }, 0)
        dialog.show()
        // Back goes to the presenter instead of dismissing: the callback runs and the dialog stays
        // showing.
        dialog.onBackPressed()
        assertTrue(closed)
        assertTrue(dialog.isShowing)
    }

    @Test
    fun helpers() {
        // Each ChoiceError ordinal maps to 1 for the first value and to 0 for the rest.
        val map = ChoiceErrorSwitchMap.`$SwitchMap$com$inmobi$cmp$model$ChoiceError`
        assertEquals(listOf(1, 0, 0), ChoiceError.values().map { map[it.ordinal] })
        assertTrue(UnsafeFetcher().run() is Unsafe)
        // applyToElement reads index 1 as unsigned, so -1 comes back as UInt.MAX_VALUE,
        // 4294967295.
        assertEquals(UInt.MAX_VALUE, UIntArrayAccess.applyToElement(intArrayOf(1, -1), 1) { it })
        // DEFAULT is one shared instance and is also a zzxk.
        assertSame(NoOpStub.DEFAULT, NoOpStub.DEFAULT)
        assertTrue(NoOpStub.DEFAULT is zzxk)
    }
}
