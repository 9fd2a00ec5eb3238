/*
 * Holds a list of manifest entries read from the JSON key READER_INITIALISE_PROFILES and gives
 * value-based equality, hashing and a text form over that list. toString wraps the list between
 * two strings produced at run time by decodeString, which writes its result into a one-slot array
 * that the caller then reads. The companion keeps mutable counters that equals, hashCode, toString
 * and decodeString advance modulo 128. These counters are shared by every instance and are not
 * guarded against concurrent use.
 */
package com.app.profiles

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.s.l.CharPermuter
import com.app.reflect.Reflector
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

class ReaderInitialiseProfiles(
    @SerializedName("READER_INITIALISE_PROFILES") private val entries: List<ManifestEntry>
) : ReaderConfig() {
    /**
     * Two instances are equal only when their entry lists are equal; the counter updates on the
     * unequal paths do not change the result.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReaderInitialiseProfiles) {
            val next = seedA + 29
            seedB = next % 128
            return false
        }
        if (entries != other.entries) {
            val next = seedB + 3
            seedA = next % 128
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        val next = seedA + 49
        seedB = next % 128
        if (next % 2 == 0) {
            entries.hashCode()
            throw NullPointerException()
        }
        val hashCode = entries.hashCode()
        val after = seedB + 69
        seedA = after % 128
        return hashCode
    }

    /**
     * The result is the decoded prefix, then the list's own toString, then the decoded suffix,
     * with both decoded strings interned before they are appended.
     */
    override fun toString(): String {
        val list = entries
        val builder = StringBuilder(59)
        val prefix = arrayOfNulls<Any>(1)
        // decodeString fills prefix[0], and the cast on the next line depends on that, so any
        // exception thrown inside decodeString propagates out of toString.
        decodeString("", -1 - ExpandableListView.getPackedPositionChild(0L), prefix)
        val withList = builder.append((prefix[0] as String).intern()).append(list)
        val suffix = arrayOfNulls<Any>(1)
        decodeString("", Color.alpha(0), suffix)
        val result = withList.append((suffix[0] as String).intern()).toString()
        val next = seedA + 111
        seedB = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
        return result
    }

    companion object {
        /**
         * Shared by every decode, this value is mixed into the permutation seed and also passed as
         * the third argument of the per-character reflective step.
         */
        private var keyValue: Long = -221546451831624055L
        private var sequenceA: Int = 0
        private var sequenceB: Int = 1

        /**
         * These step counters stay in 0 to 127 because every update takes % 128; they choose only
         * the branches in hashCode and toString.
         */
        private var seedA: Int = 0
        private var seedB: Int = 1

        // Decodes an obfuscated string into r[0]; the per-character step is resolved reflectively and cached
        private fun decodeString(s: String?, expectedLen: Int, r: Array<Any?>) {
            val eStr: CharArray?
            if (s != null) {
                val next = sequenceB + 5
                sequenceA = next % 128
                if (next % 2 != 0) {
                    s.toCharArray()
                    throw NullPointerException()
                }
                eStr = s.toCharArray()
            } else {
                eStr = null
            }
            // The buffer returned by permute keeps its first four chars unchanged as a repeating
            // key, and only the chars from index 4 onward become output.
            val stp = CharPermuter()
            val eArr = CharPermuter.permute(keyValue xor 0x852b25e1c6a6f3b3uL.toLong(), eStr, expectedLen)
            stp.index = 4
            while (stp.index < eArr.size) {
                // rounds counts output positions from zero, so index 4 gives 0 and index 7 gives
                // 3.
                stp.rounds = stp.index - 4
                val position = stp.index
                // Each char is XORed with one of the four leading chars, cycling with the index:
                // index 6 pairs with eArr[2] and index 9 with eArr[1].
                val mixed = (eArr[stp.index].code xor eArr[stp.index % 4].code).toLong()
                val rounds = stp.rounds.toLong()
                val key = keyValue
                try {
                    // The Method is looked up once per cache key and reused on later iterations
                    // and later calls.
                    var method = Reflector.cache.get(115837452)
                    if (method == null) {
                        method = (Reflector.loadClass(
                            Color.blue(0) + 22,
                            TextUtils.indexOf("", "").toChar(),
                            14537 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                        ) as Class<*>).getMethod(
                            "",
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType
                        )
                        Reflector.cache.put(115837452, method)
                    }
                    eArr[position] = (method as Method).invoke(null, mixed, rounds, key) as Char
                } catch (t: Throwable) {
                    // Reflective invocation wraps failures, so the underlying cause is rethrown
                    // when one exists, which surfaces the real error to the caller.
                    throw t.cause ?: t
                }
                try {
                    // The step object is passed as both arguments, and nothing in this loop
                    // increments stp.index, so the loop ends only once that call moves the index
                    // to eArr.size.
                    var method = Reflector.cache.get(1382110582)
                    if (method == null) {
                        val classId = ExpandableListView.getPackedPositionChild(0L) + 18
                        val classKey = (676 - (ViewConfiguration.getLongPressTimeout() shr 16)).toChar()
                        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                        method = (Reflector.loadClass(
                            classId,
                            classKey,
                            29425 - (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        Reflector.cache.put(1382110582, method)
                    }
                    (method as Method).invoke(null, stp, stp)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
                val step = sequenceB + 21
                sequenceA = step % 128
            }
            // The four key chars are dropped here, so eArr must hold at least four chars or the
            // String constructor throws.
            val decoded = String(eArr, 4, eArr.size - 4)
            val next = sequenceB + 47
            sequenceA = next % 128
            r[0] = decoded
        }
    }
}
