// Stand-in for the maker's push-channel engines (not served): the shared recognition,
// synthesis and translation stand-ins.
package com.fenrorex.library.cloud.mpush

import android.content.Context
import com.fenrorex.universal.speech.StandInRecognizer
import com.fenrorex.universal.speech.StandInSynthesizer
import com.fenrorex.universal.translate.StandInTranslator

class MpushRecognition(context: Context) : StandInRecognizer()

class MpushSynthesis(context: Context) : StandInSynthesizer()

class MpushTranslate(context: Context) : StandInTranslator()
