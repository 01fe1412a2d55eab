/*
 * Looks up DictionaryModel in four directions: Mandarin or traditional Chinese to English, and
 * English to either. It runs first with a verified licence, then with licence state 1005. A miss
 * differs by direction: the Chinese-to-English lookups give an empty list for an unknown word,
 * while the English lookups give null.
 */
package com.fenrorex.model.ai.local

import com.fenrorex.model.ai.licence
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DictionaryModelTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun looksUpKnownWordsOnlyWhenVerified() {
        licence(context, 0)
        // 行 has two readings, sorted so the order the lookup returns does not matter.
        assertEquals(listOf("háng", "xíng"), DictionaryModel.mandarinToEnglish(context, "行")!!.map { it.pinyin }.sorted())
        assertEquals(listOf("study", "learn"), DictionaryModel.traditionalToEnglish(context, "學習")!!.single().english)
        // English lookup ignores case: Book finds 书.
        assertEquals(listOf("书"), DictionaryModel.englishToMandarin(context, "Book")!!.chinese)
        assertEquals(listOf("書"), DictionaryModel.englishToTraditional(context, "book")!!.chinese)
        assertTrue(DictionaryModel.mandarinToEnglish(context, "猫")!!.isEmpty())
        // The simplified 学习 is not found by the traditional lookup.
        assertTrue(DictionaryModel.traditionalToEnglish(context, "学习")!!.isEmpty())
        assertNull(DictionaryModel.englishToMandarin(context, "cat"))
        assertNull(DictionaryModel.englishToTraditional(context, "cat"))

        // Under refusal every direction returns null, even for words found above.
        licence(context, 1005)
        assertNull(DictionaryModel.mandarinToEnglish(context, "书"))
        assertNull(DictionaryModel.traditionalToEnglish(context, "書"))
        assertNull(DictionaryModel.englishToMandarin(context, "book"))
        assertNull(DictionaryModel.englishToTraditional(context, "book"))
    }
}
