// Stand-in for the maker's offline engines (native, not served): the offline fronts serve every
// session on the same stand-in engines as the cloud ones.
package com.fenrorex.universal.offline

import android.content.Context
import com.fenrorex.universal.speech.RecognitionHub
import com.fenrorex.universal.speech.StandInRecognizer
import com.fenrorex.universal.speech.StandInSynthesizer
import com.fenrorex.universal.speech.SynthesisHub
import com.fenrorex.universal.translate.StandInTranslator
import com.fenrorex.universal.translate.Translate

object LocalRecognition : RecognitionHub(StandInRecognizer())

object LocalSynthesis : SynthesisHub(StandInSynthesizer())

class LocalTranslate(context: Context) : Translate(context, StandInTranslator())
