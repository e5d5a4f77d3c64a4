/*
 * Keeps the search screen's state as LiveData: the history of searched words, the hot words
 * fetched remotely, and the clicked word. History is a most-recent-first list stored in MMKV as a
 * JSON array, and each change updates both the store and mHistoryWords. Remote calls run on the IO
 * dispatcher and their results come back on Main, where LiveData values are set and callbacks run.
 */
package com.belnoren.home.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belnoren.home.bean.CourseAllBean
import com.belnoren.home.service.HomeRemoteRepository
import com.belnoren.net.GsonManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SearchViewModel : ViewModel() {

    private val mmkv: MMKV = MMKV.defaultMMKV()
    private val gson by lazy { GsonManager.instance }
    private val mRemoteRepository: HomeRemoteRepository by lazy { HomeRemoteRepository() }
    /**
     * Any parse exception yields null, which callers treat the same as an empty history.
     */
    private fun getHistoryWord(): ArrayList<String>? {
        val json = mmkv.decodeString(KEY_HISTORY)
        val type = object : TypeToken<ArrayList<String>>() {}.type
        return try {
            gson.fromJson(json, type)
        } catch (e: Exception) {
            null
        }
    }

    fun addHistoryWord(word: String) {
        val lastHistoryWord = getHistoryWord()
        val historyWord = if (lastHistoryWord.isNullOrEmpty()) {
            arrayListOf(word)
        } else {
            // A repeated word is moved to the front rather than duplicated; the last (oldest) word
            // is dropped only when the list already holds TOTAL_COUNT words, so 10 stored plus a
            // new word stays at 10, while re-adding a stored word leaves 9 before insertion.
            lastHistoryWord.apply {
                if (contains(word)) {
                    remove(word)
                }
                if (size >= TOTAL_COUNT) {
                    removeLast()
                }
                add(0, word)
            }
        }
        // Setting value directly means this must be called on the main thread.
        mHistoryWords.value = historyWord
        mmkv.encode(KEY_HISTORY, gson.toJson(historyWord))
    }

    fun deleteHistoryWord() {
        mmkv.encode(KEY_HISTORY, "")
        mHistoryWords.value = null
    }

    fun refreshHistoryData() {
        val history = getHistoryWord()
        // An empty store leaves mHistoryWords unchanged.
        if (history.isNullOrEmpty()) return
        mHistoryWords.value = history
    }

    val mHistoryWords = MutableLiveData<ArrayList<String>>()

    val mFindWords = MutableLiveData<ArrayList<String>>()

    /**
     * 点击词
     * @see mHistoryWords 点击的历史搜索词
     * @see mFindWords 点击的热门搜索词
     */
    val mItemClickWord = MutableLiveData("")

    fun searchCourse(
        page: Int,
        name: String,
        onSuccess: (bean: CourseAllBean) -> Unit,
        onError: () -> Unit
    ) {
        // A null repository result is reported through onError; both callbacks run on Main.
        viewModelScope.launch(Dispatchers.IO) {
            val bean = mRemoteRepository.searchCourse(page, name)
            if (bean == null) {
                viewModelScope.launch(Dispatchers.Main) {
                    onError()
                }
                return@launch
            }
            viewModelScope.launch(Dispatchers.Main) {
                onSuccess(bean)
            }
        }
    }

    fun getHotWord() {
        viewModelScope.launch(Dispatchers.IO) {
            val findHotWords = mRemoteRepository.getHotWord()
            if (findHotWords.isNullOrEmpty()) {
                viewModelScope.launch(Dispatchers.Main) {

                }
                return@launch
            }
            viewModelScope.launch(Dispatchers.Main) {
                // Copies the result because the LiveData holds an ArrayList.
                mFindWords.value = ArrayList(findHotWords)
            }
        }
    }

    companion object {
        /**
         * Maximum number of history words kept.
         */
        const val TOTAL_COUNT = 10
        private const val KEY_HISTORY = "history"
    }
}
