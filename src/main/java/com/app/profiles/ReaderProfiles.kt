/*
 * Holds reader profiles read from the JSON key READER_PROFILES and gives value-based equality,
 * hashing and a text form over that list. toString derives offset, length and shift arguments from
 * platform values, calls decodeString twice and places the list between the two results.
 * decodeString adds an offset to each char and passes it, with the shared seed, through a
 * reflectively loaded method. It then optionally rotates the buffer left and optionally reverses
 * it before writing the string into the caller's one-slot array. The seed and the flow counters
 * live in the companion and are shared by every instance.
 */
package com.app.profiles

import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.ViewConfiguration
import com.s.l.DecodeStateB
import com.app.reflect.Reflector
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

class ReaderProfiles(
    @SerializedName("READER_PROFILES") private val profiles: List<ReaderProfile>
) : ReaderConfig() {
    /**
     * Equality depends only on identity, type and the profile lists; the counter updates on each
     * path do not affect the returned value.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            val next = flowCounter + 73
            flowState = next % 128
            return true
        }
        if (other !is ReaderProfiles) {
            val next = flowState + 69
            flowCounter = next % 128
            return false
        }
        if (profiles != other.profiles) {
            val next = flowCounter + 53
            flowState = next % 128
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        val next = flowState + 103
        flowCounter = next % 128
        val hashCode = profiles.hashCode()
        val after = flowCounter + 11
        flowState = after % 128
        if (after % 2 == 0) {
            throw NullPointerException()
        }
        return hashCode
    }

    override fun toString(): String {
        val list = profiles
        val builder = StringBuilder(51)
        // For any pressed-state duration below 65536 the shift gives 0, so the offset is 162, and
        // the length is 33 plus the sign of the zoom timeout, so a positive timeout gives 34.
        val prefixOffset = (ViewConfiguration.getPressedStateDuration() shr 16) + 162
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        val prefixLength = (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 33
        val prefixShift = 25 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
        val prefix = arrayOfNulls<Any>(1)
        decodeString(false, "", prefixOffset, prefixLength, prefixShift, prefix)
        val withList = builder.append((prefix[0] as String).intern()).append(list)
        // TextUtils.indexOf on an empty string finds nothing and returns -1, so the suffix offset
        // is 117.
        val suffixOffset = TextUtils.indexOf("", '0') + 118
        // myTid() shr 22 is 0 for any thread id below 4194304, which gives a suffix length of 1.
        val suffixLength = (android.os.Process.myTid() shr 22) + 1
        val suffixShift = TextUtils.getOffsetAfter("", 0) + 1
        val suffix = arrayOfNulls<Any>(1)
        decodeString(false, "", suffixOffset, suffixLength, suffixShift, suffix)
        val result = withList.append((suffix[0] as String).intern()).toString()
        val next = flowState + 55
        flowCounter = next % 128
        return result
    }

    companion object {
        /**
         * seed is set only through resetSeed and is passed unchanged as the second argument of the
         * per-char reflective method.
         */
        private var seed = 0
        private var sequenceA = 0
        private var sequenceB = 1
        private var flowCounter = 0
        private var flowState = 0

        /**
         * flowCounter is still 0 at this point, so flowState ends at 61.
         */
        init {
            flowState = 1
            resetSeed()
            val next = flowCounter + 61
            flowState = next % 128
        }

        /**
         * resetSeed restores the seed's start value and leaves the flow and sequence counters
         * untouched.
         */
        internal fun resetSeed() {
            seed = -1591562205
        }

        // Decodes an obfuscated string into r[0]: offsets each char, rotates by shift and optionally reverses
        private fun decodeString(dynamicCommand: Boolean, s: String?, realSeed: Int, expectedLen: Int, shift: Int, r: Array<Any?>) {
            val first = sequenceA + 21
            sequenceB = first % 128
            // e is null when s is null, and the e!! below then throws NullPointerException on the
            // first pass unless expectedLen is 0; s must also hold at least expectedLen chars.
            val e = s?.toCharArray()
            val x = DecodeStateB()
            var shiftedResult = CharArray(expectedLen)
            x.index = 0
            while (x.index < expectedLen) {
                val step = sequenceB + 69
                sequenceA = step % 128
                x.value = e!![x.index].code
                // Each char is offset first, so a realSeed of 162 and an input code of 10 give
                // code 172, which then goes through the reflective method with the seed.
                shiftedResult[x.index] = (realSeed + x.value).toChar()
                val position = x.index
                val current = shiftedResult[position]
                val currentSeed = seed
                try {
                    var method = Reflector.cache.get(-1281567436)
                    if (method == null) {
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        method = (Reflector.loadClass(
                            31 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1),
                            (-1 - TextUtils.indexOf("", '0', 0, 0)).toChar(),
                            23162 - TextUtils.getCapsMode("", 0, 0)
                        ) as Class<*>).getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        Reflector.cache.put(-1281567436, method)
                    }
                    // The char returned by the reflective call replaces the offset char in place,
                    // so the rotation and reversal below act on the transformed values.
                    shiftedResult[position] = (method as Method).invoke(null, current.code, currentSeed) as Char
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
                // The state object is passed as both arguments, and x.index is not incremented in
                // this loop body, so the loop ends only once that call moves the index to
                // expectedLen.
                try {
                    var method = Reflector.cache.get(-784843548)
                    if (method == null) {
                        val length = PointF.length(0.0f, 0.0f)
                        method = (Reflector.loadClass(
                            21 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1),
                            TextUtils.getOffsetBefore("", 0).toChar(),
                            TextUtils.getOffsetBefore("", 0) + 13951
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        Reflector.cache.put(-784843548, method)
                    }
                    (method as Method).invoke(null, x, x)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
            // This is a left rotation by shift: with expectedLen 5, shift 2 and buffer abcde,
            // dRes[0..2) lands at position 3 and dRes[2..5) at position 0, giving cdeab; shift
            // must not exceed expectedLen.
            if (shift > 0) {
                val step = sequenceA + 53
                sequenceB = step % 128
                x.shift = shift
                val dRes = CharArray(expectedLen)
                shiftedResult.copyInto(dRes, 0, 0, expectedLen)
                dRes.copyInto(shiftedResult, expectedLen - x.shift, 0, x.shift)
                dRes.copyInto(shiftedResult, 0, x.shift, expectedLen)
            }
            // The buffer is reversed here: position i takes the char at expectedLen - i - 1, so
            // cdeab becomes baedc.
            if (dynamicCommand) {
                val actualSeedOrder = CharArray(expectedLen)
                x.index = 0
                while (x.index < expectedLen) {
                    val step = sequenceB + 23
                    sequenceA = step % 128
                    actualSeedOrder[x.index] = shiftedResult[expectedLen - x.index - 1]
                    try {
                        // This uses the same cache key as the first loop, so whichever branch
                        // loads the method first supplies it for both.
                        var method = Reflector.cache.get(-784843548)
                        if (method == null) {
                            val classId = (android.os.Process.myPid() shr 22) + 21
                            val classKey = (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()
                            val maxVolume = AudioTrack.getMaxVolume()
                            method = (Reflector.loadClass(
                                classId,
                                classKey,
                                13952 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            Reflector.cache.put(-784843548, method)
                        }
                        (method as Method).invoke(null, x, x)
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                }
                shiftedResult = actualSeedOrder
            }
            // The output is exactly expectedLen chars long, after the offset, the per-char call
            // and any rotation or reversal have been applied.
            r[0] = String(shiftedResult)
        }
    }
}
