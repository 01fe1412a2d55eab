// Stand-in for the maker's HTTP translation engine (not served): the shared translation stand-in.
package com.fenrorex.library.cloud.http.translate

import android.content.Context
import com.fenrorex.universal.translate.StandInTranslator

class FenrorexTranslate(context: Context) : StandInTranslator()
