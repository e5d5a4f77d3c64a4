/*
 * Requests a payment order from the model's remote repository, using alipay when the flag is true
 * and wechatPay otherwise. The result is then handed to a coroutine launched on the main
 * dispatcher in the model's viewModelScope.
 */
package com.belnoren.home.viewmodel

import androidx.lifecycle.viewModelScope
import com.belnoren.home.bean.CourseRequestBean
import com.belnoren.home.bean.PayBean
import com.belnoren.net.BaseResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal suspend fun orderPay(alipay:Boolean,model: HomeViewModel, bean: CourseRequestBean, onError: (String?) -> Unit, onSuccess: (PayBean) -> Unit) {
    var response: BaseResponse<PayBean>? = null
    if (alipay.not()) {
        response = model.mRemoteRepository.wechatPay(bean)
    } else {
        response = model.mRemoteRepository.alipay(bean)
    }
    // A null response and a response with a null result both go to orderInfoError.
    if (response?.result == null) {
        model.viewModelScope.launch(Dispatchers.Main) { orderInfoError(onError, response) }
    } else {
        model.viewModelScope.launch(Dispatchers.Main){ orderInfoSuccess(response, onSuccess) }
    }
}
