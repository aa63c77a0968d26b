// Stand-in for the UTS runtime of uni-app (not served by any registry): the members that the
// project's UTS modules call, with JS number semantics on Kotlin numbers.
package io.dcloud.uts

import android.content.Context
import android.util.Log

object UTSAndroid {
    /** The running application, as the host created it. */
    fun getAppContext(): Context? =
        Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context?
}

/** A JS array: a list with a numeric length. */
class UTSArray<E>() : ArrayList<E>() {
    constructor(items: Collection<E>) : this() {
        addAll(items)
    }

    val length: Number
        get() = size
}

/** A JS function handed to native code; fnJS caches the native wrapper made for it. */
abstract class UTSCallback {
    var fnJS: Any? = null

    abstract fun invoke(vararg args: Any?)
}

object console {
    fun log(vararg args: Any?) {
        Log.i("console", args.joinToString(" "))
    }

    fun error(vararg args: Any?) {
        Log.e("console", args.joinToString(" "))
    }
}

fun numberEquals(a: Number, b: Number): Boolean = a.toDouble() == b.toDouble()

operator fun Number.compareTo(other: Number): Int = toDouble().compareTo(other.toDouble())

operator fun Number.inc(): Number = if (this is Int) this + 1 else toDouble() + 1
