package com.eiffelyk.weather.weizi.middle.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.belnoren.middle.interfaces.BaseCallback

/**
 * Base of the app's activities: sets getLayoutId()'s layout, then initView() and initData().
 */
abstract class BaseActivity : AppCompatActivity(), BaseCallback {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initView()
        initData()
    }

    override fun initView() {}

    override fun initData() {}
}
