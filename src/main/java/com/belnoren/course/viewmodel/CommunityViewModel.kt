/*
 * Runs community feed actions as coroutines in viewModelScope on the IO dispatcher, so pending
 * work is cancelled when the ViewModel is cleared. These actions are loading lists, likes,
 * deletes, follows, comments, publishing, statistics and follow or fan lists. Results go back
 * through the caller's success and error lambdas, not through observable state. Delete, focus,
 * unFocus, comment and statistics call mRemoteRepository directly and switch to the main
 * dispatcher before calling back, while the list, like, publish and focus-list paths hand both
 * lambdas to helper loaders.
 */
package com.belnoren.course.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belnoren.course.bean.CommunityAllBean
import com.belnoren.course.bean.StatisticsBean
import com.belnoren.mine.bean.FocusFansAllBean
import com.belnoren.mine.repository.UserRemoteRepository
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 圈子
 */
class CommunityViewModel : ViewModel() {

    private val gson: Gson by lazy { Gson() }
    /**
     * Built on first access through lazy and then reused by every later request from this
     * ViewModel.
     */
    val mRemoteRepository by lazy { CommunityRemoteRepository() }
    val mUserRemoteRepository = UserRemoteRepository()

    /**
     * 公共区域获取列表数据
     */
    fun getCommunityData(
        type: String = "recommend",
        page: Int,
        onSuccess: (bean: CommunityAllBean) -> Unit,
        onError: () -> Unit
    ) {
        // type falls back to "recommend" when the caller omits it, and page is forwarded unchanged
        // to the loader off the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            loadCommunityData(type, page, onError, onSuccess)
        }
    }

    /**
     * 社群详情列表数据
     */
    fun getCommunityInfoData(
        id: Int,
        page: Int,
        onSuccess: (bean: CommunityAllBean) -> Unit,
        onError: () -> Unit
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            // Calls the four-argument overload, which takes onError before onSuccess, so the
            // arguments follow that overload's order rather than this method's.
            getCommunityInfoData(id, page, onError, onSuccess)
        }
    }
    
    /**
     * [动态]点赞和取消点赞
     */
    fun updateLike(id: String, like: Boolean, onSuccess: () -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            // Only a null response counts as failure. Any non-null response calls onSuccess,
            // whatever its content. With no message the callback receives an empty string.
            applyLike(like, id, { onError(it ?: "") }, onSuccess)
        }
    }

    /**
     * [动态]删除
     */
    fun delete(id: String, onSuccess: () -> Unit, onError: (msg: String?) -> Unit) {
        // Any non-null response counts as success, and its content is not inspected.
        viewModelScope.launch(Dispatchers.IO) {
            val response = mRemoteRepository.delete(id)
            if (response == null) {
                // Each callback is launched as its own coroutine on the main dispatcher from
                // inside the IO coroutine, so the caller's lambdas do not run on the IO thread.
                viewModelScope.launch(Dispatchers.Main) {
                    onError(response?.msg)
                }
            } else {
                viewModelScope.launch(Dispatchers.Main) {
                    onSuccess()
                }
            }
        }
    }

    /**
     * [动态]关注动态人
     */
    fun focus(id: String, onSuccess: () -> Unit, onError: (msg: String?) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            // Same pattern as delete: a null response is the only case routed to onError.
            val response = mRemoteRepository.focus(id = id)
            if (response == null) {
                viewModelScope.launch(Dispatchers.Main) {
                    onError(response?.msg)
                }
            } else {
                viewModelScope.launch(Dispatchers.Main) {
                    onSuccess()
                }
            }
        }
    }

    /**
     * [动态]取消关注动态人
     */
    fun unFocus(id: String, onSuccess: () -> Unit, onError: (msg: String?) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            // Same pattern as focus, calling the repository's unFocus with the same id.
            val response = mRemoteRepository.unFocus(id = id)
            if (response == null) {
                viewModelScope.launch(Dispatchers.Main) {
                    onError(response?.msg)
                }
            } else {
                viewModelScope.launch(Dispatchers.Main) {
                    onSuccess()
                }
            }
        }
    }

    /**
     * [动态]评论
     */
    fun comment(content: String, communityId: String, replyUserId: Int? = null, onSuccess: () -> Unit, onError: (msg: String?) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            // replyUserId defaults to null and is forwarded as is, together with the content and
            // the community id.
            val response = mRemoteRepository.comment(content, communityId, replyUserId)
            if (response == null) {
                viewModelScope.launch(Dispatchers.Main) {
                    onError(response?.msg)
                }
            } else {
                viewModelScope.launch(Dispatchers.Main) {
                    onSuccess()
                }
            }
        }
    }

    /**
     * 发布
     */
    fun publish(content: String, path: MutableList<String>, onSuccess: () -> Unit, onError: (msg: String?) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            // The path list is passed before content, which reverses this method's parameter
            // order, and onError again precedes onSuccess.
            publishContent(path, content, onError, onSuccess)
        }
    }

    /**
     * 圈子统计
     */
    fun getStatisticsData(id: String, onSuccess: (bean: StatisticsBean) -> Unit, onError: (msg: String?) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val response = mRemoteRepository.getStatisticsData(id = id)
            // Fails when either the response or its result is null, so a response that has a msg
            // but no result reaches onError with that msg.
            if (response?.result == null) {
                viewModelScope.launch(Dispatchers.Main) {
                    onError(response?.msg)
                }
            } else {
                viewModelScope.launch(Dispatchers.Main) {
                    // result was tested for null in the condition above before this branch was
                    // chosen.
                    onSuccess(response.result!!)
                }
            }
        }
    }

    /**
     * 获取关注和粉丝数据
     */
    fun getFocusData(type: String, curPage: Int, id: String, onSuccess: (bean: FocusFansAllBean) -> Unit, onError: () -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            // The loader takes (type, id, curPage), a different order from this method's own
            // parameters (type, curPage, id).
            getFocusData(type, id, curPage, onError, onSuccess)
        }
    }

    companion object {
        private const val TAG = "CommunityViewModel::"
    }
}
