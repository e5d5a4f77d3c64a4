package com.belnoren.mine

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belnoren.R
import com.belnoren.freshPhone
import com.belnoren.loginWithCode
import com.belnoren.loginWithPassword
import com.belnoren.mine.event.PaySuccessEvent
import com.belnoren.myServerOrders
import com.belnoren.startAgreed
import com.belnoren.stub.driver.AppHost
import com.belnoren.text
import com.belnoren.tick
import com.belnoren.toast
import com.xgr.easypay.EasyPay
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OrderTest {
    private fun AppHost.list() = find("rv_order_item") as RecyclerView
    private fun AppHost.rows() = list().let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** A fresh user signs up for the priced activity 太极拳公开课 and is on the payment page. */
    private fun toPayment(): AppHost = startAgreed().apply {
        tap("取消"); loginWithCode(freshPhone())
        tap("iv_quick_activity"); tap("太极拳公开课"); tap("cl_project"); tick("杨式太极"); tap("tv_commit_now"); tap("tv_dialog_confirm")
        assertTrue(screen(), screen().contains("PayFragment"))
    }

    /** From the payment page back to the Mine tab's orders awaiting payment. */
    private fun AppHost.toPendingOrders() {
        back(); back(); back(); tap("tv_tab_mine"); tap("cl_mine_order1")
    }

    /** Each tab shows its status (1 awaiting payment, 2 completed, 3 cancelled) on the rows and in a row's detail. */
    @Test
    fun ordersByStatusAndTheirDetails() {
        val host = startAgreed().apply { tap("取消"); loginWithPassword(); tap("tv_tab_mine"); tap("全部订单") }
        var sum = 0
        for ((status, payTime) in listOf("待付款" to null, "已完成" to "付款时间", "已取消" to "取消时间")) {
            host.tap(status)
            assertTrue(status, host.rows().isNotEmpty())
            sum += host.list().adapter!!.itemCount
            for (row in host.rows()) {
                assertEquals(status, row.text(R.id.tv_order_desc))
                assertEquals(payTime == null, row.findViewById<View>(R.id.cl_order_action).visibility == View.VISIBLE)
            }
            host.tap("tv_order_title")
            assertEquals("$status 订单$status", host.text("tv_order_detail_title_left") + " " + host.text("tv_order_detail_title_right"))
            assertEquals(payTime == null, host.find("tv_order_detail_pay_now") != null)
            assertEquals(payTime, (host.find("tv_order_detail_pay_time_title") as TextView?)?.text?.toString())
            host.back()
        }
        host.tap("全部")
        assertEquals(sum, host.list().adapter!!.itemCount)
    }

    /** By WeChat or Alipay the payment stand-in answers unpaid: the order awaits payment until cancelled. */
    @Test
    fun unpaidOrderAwaitsPaymentUntilCancelled() {
        val host = toPayment()
        assertEquals("购买活动 ￥50.0", host.text("tv_title") + " " + host.text("tv_order_exam_price_desc"))
        host.tap("tv_order_detail_pay_now")
        assertEquals("支付失败！此处无法使用微信支付", toast())
        host.tap("cl_ali")
        assertTrue((host.find("cb_ali") as CheckBox).isChecked && !(host.find("cb_we_chat") as CheckBox).isChecked)
        host.tap("tv_order_detail_pay_now")
        assertEquals("支付失败！此处无法使用支付宝支付", toast())
        assertTrue(host.screen().contains("PayFragment"))
        val order = myServerOrders().single()
        assertEquals(1, order.get("orderStatus").asInt)
        host.toPendingOrders()
        assertEquals("太极拳公开课", host.rows().single().text(R.id.tv_order_title))
        host.tap("tv_order_pay_cancel")
        assertEquals("取消成功", toast())
        assertNotNull(host.screen(), host.find("暂无订单信息"))
        assertEquals(3, order.get("orderStatus").asInt)
        host.tap("已取消")
        assertEquals("已取消", host.rows().single().text(R.id.tv_order_desc))
    }

    /** The paid branch (set here only): PaySuccessEvent closes the payment and the order list reloads. */
    @Test
    fun paidAnswerReloadsTheOrderList() {
        val host = toPayment().apply { tap("tv_order_detail_pay_now"); toPendingOrders(); tap("tv_order_pay_now") }
        EventBus.getDefault().register(this)
        EasyPay.paidForTests = true
        try {
            host.tap("tv_order_detail_pay_now")
        } finally {
            EasyPay.paidForTests = false
            EventBus.getDefault().unregister(this)
        }
        assertEquals("支付成功", toast())
        assertTrue(host.screen(), host.screen().contains("OrderFragment"))
        assertNotNull(host.screen(), host.find("暂无订单信息"))
        host.tap("已完成")
        assertEquals("太极拳公开课", host.rows().single().text(R.id.tv_order_title))
        assertEquals("[\"杨式太极\"]", myServerOrders().single().get("project").toString())   // kept when paid again from the order
    }

    /** The payment channel's notice reaches the server as the app is told "paid" (the stand-in has no such channel). */
    @Subscribe(priority = 1)
    fun onPaid(event: PaySuccessEvent) {
        myServerOrders().last().addProperty("orderStatus", 2)
    }
}
