package com.belnoren.home.viewmodel

import androidx.lifecycle.viewModelScope
import com.belnoren.home.bean.CourseRequestBean
import com.belnoren.home.bean.PayBean
import com.belnoren.net.BaseResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal suspend fun orderPay(alipay:Boolean,model: HomeViewModel, bean: CourseRequestBean, onError: (String?) -> Unit, onSuccess: (PayBean) -> Unit) {
    var payBean: BaseResponse<PayBean>? = null
    // false selects wechatPay, true selects alipay; both return the same response type.
    if (alipay.not()) {
        payBean = model.mRemoteRepository.wechatPay(bean)
    } else {
        payBean = model.mRemoteRepository.alipay(bean)
    }
    // A null response or missing result counts as failure; callbacks are posted to Main in
    // viewModelScope.
    if (payBean?.result == null) {
        model.viewModelScope.launch(Dispatchers.Main) { orderInfoError(onError, payBean) }
    } else {
        model.viewModelScope.launch(Dispatchers.Main){ orderInfoSuccess(payBean, onSuccess) }
    }
}
