/*
 * Exposes one shared, lazily created default Gson instance, which ResponseIntercept uses to parse
 * response bodies.
 */
package com.belnoren.net

import com.google.gson.Gson

class GsonManager private constructor() {

    companion object {
        val instance: Gson by lazy { Gson() }
    }

}
