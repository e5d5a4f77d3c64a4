/*
 * Runs the account actions of the app: login by password or SMS code, profile fetch and update,
 * logout, account removal, file and ID card uploads, SMS sending, admission ticket lookup,
 * password setting and change, signing, order paging and score lookup. Each method starts a
 * coroutine on Dispatchers.IO in viewModelScope, calls UserRemoteRepository, then starts a second
 * coroutine on Dispatchers.Main to run the caller's callback. Methods that get a UserBean back
 * write it to UserLocalRepository first and then reload mUserBean from that cache, so observers
 * see what the local store holds. The coroutines belong to viewModelScope, so they are cancelled
 * when the ViewModel is cleared and pending callbacks then do not run.
 */
package com.belnoren.mine.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belnoren.course.bean.UploadFileBean
import com.belnoren.course.bean.UploadIdCardBean
import com.belnoren.main.bean.SignBean
import com.belnoren.middle.extensions.log
import com.belnoren.mine.bean.OrderAllBean
import com.belnoren.mine.bean.UserBean
import com.belnoren.mine.bean.UserRequestBean
import com.belnoren.mine.repository.UserLocalRepository
import com.belnoren.mine.repository.UserRemoteRepository
import com.belnoren.mine.utils.UserManager
import com.belnoren.net.BaseResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UserViewModel : ViewModel() {
    companion object {
        private const val TAG = "UserViewModel::"
    }
    private val mRemoteRepository =
        UserRemoteRepository()
    private val mLocalRepository =
        UserLocalRepository()

    /**
     * Seeded from the local cache when the ViewModel is built, so observers get the cached user at
     * once, before any network call has finished.
     */
    val mUserBean = MutableLiveData<UserBean>(mLocalRepository.getUserBean())

    // 从本地缓存刷新用户数据
    fun refreshUserBean() {
        // Uses the value setter, which LiveData allows only on the main thread. That is why every
        // caller runs this inside a Dispatchers.Main launch, while getMineInfo, which stays on IO,
        // uses postValue instead.
        mUserBean.value = mLocalRepository.getUserBean()
    }
    /**
     * 登录
     */
    fun login(mobile: String,password: String, onSuccess: (() -> Unit)? = null, onError: ((String) -> Unit)? = null) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = mRemoteRepository.login(mobile,password)
            // Success here is decided by a non-null response body, not by the response code. A
            // null response or a null body goes to onError with the server message, or an empty
            // string if there is none.
            if (result?.result != null) {
                result.result?.let {
                    mLocalRepository.saveUserBean(it)
                }
                // The bean was already saved on the IO coroutine before this launch starts, so
                // refreshUserBean reads the newly stored user.
                viewModelScope.launch(Dispatchers.Main) {
                    refreshUserBean()
                    onSuccess?.invoke()
                }
            } else {
                viewModelScope.launch(Dispatchers.Main) {
                    onError?.invoke(result?.msg ?: "")
                }
            }
        }
    }

    /**
     * 登录
     */
    fun loginByCode(mobile: String,code: String, onSuccess: ((Boolean) -> Unit)? = null, onError: ((String) -> Unit)? = null) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = mRemoteRepository.loginByCode(mobile,code)

            if (result?.result != null) {
                // Only a value of exactly 1 counts as a first login. For example, 0 or a null
                // skipSetPassword both give false.
                val firstLogin = result.result?.skipSetPassword == 1
                result.result?.let {
                    mLocalRepository.saveUserBean(it)
                }
                viewModelScope.launch(Dispatchers.Main) {
                    refreshUserBean()
                    onSuccess?.invoke(firstLogin)
                }
            } else {
                viewModelScope.launch(Dispatchers.Main) {
                    onError?.invoke(result?.msg ?: "")
                }
            }
        }
    }
    fun getMineInfo(){
        viewModelScope.launch(Dispatchers.IO) {
            val result = mRemoteRepository.getMineInfo()
            // A null result is dropped silently, and no callback exists to report it.
            result?.let {
                // The token is taken from UserManager before saving, so the cached bean keeps a
                // token. When getToken returns null, an empty string is stored.
                it.token = UserManager.instance.getToken() ?: ""
                mLocalRepository.saveUserBean(it)
                mUserBean.postValue(it)
            }

        }
    }
    /**
     * 退出登录
     */
    fun logout(onSuccess: (() -> Unit)? = null, onError: ((String) -> Unit)? = null) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = mRemoteRepository.logout()
            // Local data is cleared only when the code is 0, so a failed logout leaves the cached
            // user in place.
            if (result != null && result.code == 0) {
                viewModelScope.launch(Dispatchers.Main) {
                    clearData()
                    onSuccess?.invoke()
                }
            } else {
                viewModelScope.launch(Dispatchers.Main) {
                    onError?.invoke(result?.msg ?: "")
                }
            }
        }
    }

    /**
     * Follows the same steps as logout against the remote destroy call. The local user is cleared
     * only on code 0.
     */
    fun destroy(onSuccess: (() -> Unit)? = null, onError: ((String) -> Unit)? = null) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = mRemoteRepository.destroy()
            if (result != null && result.code == 0) {
                viewModelScope.launch(Dispatchers.Main) {
                    clearData()
                    onSuccess?.invoke()
                }
            } else {
                viewModelScope.launch(Dispatchers.Main) {
                    onError?.invoke(result?.msg ?: "")
                }
            }
        }
    }

    /**
     * 清除本地缓存
     */
    fun clearData() {
        // Must run on the main thread because refreshUserBean sets mUserBean.value. All callers in
        // this class call it from a Dispatchers.Main launch.
        mLocalRepository.clearUserBean()
        refreshUserBean()
    }

    fun uploadSingleFile(path:List<String>, onSuccess: ((BaseResponse<List<UploadFileBean>>) -> Unit)? = null, onError: ((String) -> Unit)? = null) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = mRemoteRepository.uploadSingleFile(path)
            // Logs only the body. A null response logs the text "null".
            log("uploadSingleFile: "+result?.result,TAG)
            // The whole BaseResponse is passed on, so the caller reads the uploaded file list from
            // its result.
            if (result!=null&&result.code == 0) {
                viewModelScope.launch(Dispatchers.Main) {
                    onSuccess?.invoke(result)
                }
            } else {
                viewModelScope.launch(Dispatchers.Main) {
                    onError?.invoke(result?.msg ?: "")
                }
            }
        }
    }

    fun uploadIdCardFile(path:List<String>, onSuccess: ((BaseResponse<List<UploadIdCardBean>>) -> Unit)? = null, onError: ((String) -> Unit)? = null) {
        viewModelScope.launch(Dispatchers.IO) {
            // Works the same way as uploadSingleFile, but the body is a list of UploadIdCardBean.
            val result = mRemoteRepository.uploadIdCardFile(path)
            log("uploadIdCardFile: "+result?.result,TAG)
            if (result!=null&&result.code == 0) {
                viewModelScope.launch(Dispatchers.Main) {
                    onSuccess?.invoke(result)
                }
            } else {
                viewModelScope.launch(Dispatchers.Main) {
                    onError?.invoke(result?.msg ?: "")
                }
            }
        }
    }

    fun updateUserInfo(user:UserRequestBean, onSuccess: (() -> Unit)? = null, onError: ((String) -> Unit)? = null) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = mRemoteRepository.updateUserInfo(user)
            // As in login, success depends on a non-null body, not on the code. The token is set
            // from UserManager before saving.
            if (result?.result!=null) {
                result.result?.let {
                    it.token = UserManager.instance.getToken() ?: ""
                    mLocalRepository.saveUserBean(it)
                }
                viewModelScope.launch(Dispatchers.Main) {
                    refreshUserBean()
                    onSuccess?.invoke()
                }
            } else {
                viewModelScope.launch(Dispatchers.Main) {
                    onError?.invoke(result?.msg ?: "")
                }
            }
        }
    }

    fun sendSmsCode(mobile: String, onSuccess: (() -> Unit)? = null, onError: ((String) -> Unit)? = null) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = mRemoteRepository.sendSmsCode(mobile)
            // Only the code is checked here, and no body is used.
            if (result!=null&&result.code == 0) {
                viewModelScope.launch(Dispatchers.Main) {
                    onSuccess?.invoke()
                }
            } else {
                viewModelScope.launch(Dispatchers.Main) {
                    onError?.invoke(result?.msg ?: "")
                }
            }
        }
    }

    fun downloadTicket(id:String,onSuccess: ((String) -> Unit)? = null, onError: ((String) -> Unit)? = null) {
        viewModelScope.launch(Dispatchers.IO) {
            val result = mRemoteRepository.getAdmissionCard(id)
            if (result != null && result.code == 0) {
                val ticket = result.result
                // A code of 0 with a null or empty ticket still calls onError, with an empty
                // message. Callers see the same message as for a failed call that carried no msg.
                if (ticket.isNullOrEmpty()) {
                    viewModelScope.launch(Dispatchers.Main) {
                        onError?.invoke("")
                    }
                } else {
                    viewModelScope.launch(Dispatchers.Main) {
                        onSuccess?.invoke(ticket)
                    }
                }
            } else {
                viewModelScope.launch(Dispatchers.Main) {
                    onError?.invoke(result?.msg ?: "")
                }
            }
        }
    }

    fun setPassword(password:String,onSuccess: (() -> Unit)? = null, onError: ((String) -> Unit)? = null){
        viewModelScope.launch(Dispatchers.IO) {
            val result = mRemoteRepository.setPassword(password)
            if (result != null && result.code == 0) {
                // Unlike login, success here depends on code 0. If the body is null, nothing is
                // saved, but refreshUserBean still reloads the old cache and onSuccess fires.
                result.result?.let {
                    mLocalRepository.saveUserBean(it)
                }
                viewModelScope.launch(Dispatchers.Main) {
                    refreshUserBean()
                    onSuccess?.invoke()
                }
            } else {
                viewModelScope.launch(Dispatchers.Main) {
                    onError?.invoke(result?.msg ?: "")
                }
            }
        }
    }

    fun changePassword(
        password:String,
        phone:String,
        msgCode:String,
        onSuccess: (() -> Unit)? = null,
        onError: ((String) -> Unit)? = null
    ){
        viewModelScope.launch(Dispatchers.IO) {

            // The repository takes phone first and password second, which is the reverse of this
            // method's parameter order.
            val result = mRemoteRepository.changePassword(phone,password, msgCode)
            if (result != null && result.code == 0) {
                result.result?.let {
                    mLocalRepository.saveUserBean(it)
                }
                viewModelScope.launch(Dispatchers.Main) {
                    refreshUserBean()
                    onSuccess?.invoke()
                }
            } else {
                viewModelScope.launch(Dispatchers.Main) {
                    onError?.invoke(result?.msg ?: "")
                }
            }
        }
    }
    fun sign(
        bean: SignBean,
        onSuccess: (() -> Unit)? = null,
        onError: ((String) -> Unit)? = null
    ){
        viewModelScope.launch(Dispatchers.IO) {
            val result = mRemoteRepository.sign(bean)
            // Nothing is stored on success. Only the code decides which callback runs.
            if (result != null && result.code == 0) {
                viewModelScope.launch(Dispatchers.Main) {
                    onSuccess?.invoke()
                }
            } else {
                viewModelScope.launch(Dispatchers.Main) {
                    onError?.invoke(result?.msg ?: "")
                }
            }
        }
    }
    fun getOrderInfo(
        page:Int,
        orderStatus:String,
        onSuccess: (OrderAllBean) -> Unit,
        onError: () -> Unit
    ){
        viewModelScope.launch(Dispatchers.IO) {
            val result = mRemoteRepository.getOrderInfo(page,orderStatus)
            // No code is checked here, only whether the repository returned a bean. The elvis
            // branch runs only when result is null, because launch always returns a non-null Job.
            result?.let {
                viewModelScope.launch(Dispatchers.Main) {
                    onSuccess(it)
                }

            }?:viewModelScope.launch(Dispatchers.Main) {
                onError()
            }
        }
    }
    fun getScore(id:String,callback:(Int?)->Unit){
        viewModelScope.launch(Dispatchers.IO) {
            val result = mRemoteRepository.getScore(id)
            // Null handling is the same as in getOrderInfo: a null result goes to the branch
            // below.
            result?.let {
                viewModelScope.launch(Dispatchers.Main) {
                    // A score not given yet is handed on as null, so the views show "成绩未公布".
                    callback(it.score)
                }

            }?:viewModelScope.launch(Dispatchers.Main) {
                // A failed request also gives null, so the callback cannot tell a failure apart
                // from a score that has not been given yet.
                callback(null)
            }
        }
    }
}
