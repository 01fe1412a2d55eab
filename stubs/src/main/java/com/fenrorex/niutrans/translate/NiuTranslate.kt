// Stand-in for the maker's NiuTrans translation engine (not served): the shared translation stand-in.
package com.fenrorex.niutrans.translate

import android.content.Context
import com.fenrorex.universal.translate.StandInTranslator

class NiuTranslate(context: Context) : StandInTranslator()
