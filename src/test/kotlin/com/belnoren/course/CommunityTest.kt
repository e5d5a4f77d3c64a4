package com.belnoren.course

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.belnoren.R
import com.belnoren.course.adapter.CommunityAdapter
import com.belnoren.course.adapter.GridImageAdapter
import com.belnoren.course.viewholder.CommunityMorePicViewHolder
import com.belnoren.course.viewholder.CommunityNoPicViewHolder
import com.belnoren.course.viewholder.CommunitySinglePicViewHolder
import com.belnoren.home.home
import com.belnoren.home.top
import com.belnoren.freshPhone
import com.belnoren.loginWithPassword
import com.belnoren.serverField
import com.belnoren.serverList
import com.belnoren.stub.driver.AppHost
import com.belnoren.text
import com.belnoren.toast
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommunityTest {

    /** The community, from the Home tab's entry and a login (the entry shows once a start has read the setting). */
    private fun community(): AppHost {
        var host = home()
        if (host.find("iv_quick_community") == null) host = AppHost().launch().apply { tap("取消") }
        host.tap("iv_quick_community")
        host.loginWithPassword()
        host.advance(300)   // the entry's tap is replayed after the login
        assertTrue(host.screen(), host.top().contains("CommunityFragment"))
        return host
    }

    /** The list of the tab shown (推荐 / 关注) or of a user's page. */
    private fun AppHost.feed(): RecyclerView {
        val pager = find("vp_community") as? ViewPager2 ?: return find("rv_community_item") as RecyclerView
        val f = (activity as FragmentActivity).supportFragmentManager.fragments[0].childFragmentManager
        return f.findFragmentByTag("f${pager.currentItem}")!!.requireView().findViewById(R.id.rv_community_item)
    }

    private fun AppHost.posts() = (feed().adapter as CommunityAdapter).data

    /** The row of the post with that text, scrolled into view. */
    private fun AppHost.row(text: String): View {
        val i = posts().indexOfFirst { it.publishText == text }
        feed().scrollToPosition(i)
        advance(100)
        return feed().findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun AppHost.coachRow() = row(posts().first { it.publishUserInfo.userId == 2 }.publishText)

    /** A text-only post: a long press on the title bar's 发布. */
    private fun AppHost.publishText(text: String) {
        hold("tv_right_content")
        type("et_content", text)
        tap("tv_right_content")
    }

    private fun AppHost.tapIn(row: View, id: Int) = tap(row.findViewById<View>(id))

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private val http = OkHttpClient()

    /** A call straight at the backend, as from another phone: a POST with a JSON body, else a GET. */
    private fun call(path: String, body: String?, token: String = "") = http.newCall(Request.Builder()
        .url(AppHost.backend.baseUrl() + path).header("token", token)
        .apply { if (body != null) post(body.toRequestBody("application/json".toMediaType())) }.build()).execute().body!!.string()

    private fun token(login: String) = JsonParser.parseString(login).asJsonObject["result"].asJsonObject["token"].asString

    /** Posts 分页帖0…10 (i % 3 pictures) made straight at the backend by the second user, as from another phone. */
    private fun postAsCoach() {
        val token = token(call("wx-api/api/login", """{"mobile":"13800000002","password":"654321"}"""))
        for (i in 0..10) {
            val media = (0 until i % 3).joinToString(",") {
                """{"mediaUrl":"${AppHost.backend.baseUrl()}files/post-1-a.png","imageWidth":320,"imageHeight":200}"""
            }
            call("wx-api/community/wxcommunityinfo/save", """{"communityMediaUrl":[$media],"publishText":"分页帖$i"}""", token)
        }
    }

    /** Ten new users, each from its own phone (a code login), follow the coach, so his fans take two pages. */
    private fun followCoachFromTenPhones() {
        repeat(10) {
            val phone = freshPhone()
            call("wx-api/msg/loginCode?mobile=$phone", null)
            val login = call("wx-api/api/loginByCode", """{"mobile":"$phone","msgCode":"${AppHost.backend.lastSmsCode(phone)}"}""")
            call("wx-api/community/wxconcerninfo/concern?id=2", "{}", token(login))
        }
    }

    /** The entry's tap is replayed after its own login only, not after a later one. */
    @Test
    fun aLaterLoginOpensNoCommunity() {
        val host = community().apply { back(); tap("tv_tab_mine"); tap("设置"); tap("tv_log_out"); tap("tv_mine_login_title") }
        host.loginWithPassword()
        host.advance(300)
        assertFalse(host.screen(), host.top().contains("CommunityFragment"))
    }

    /** The 推荐 tab pages through every post (view holder by picture count) to its end, 关注 shows followed authors only; pictures open the preview. */
    @Test
    fun feedTabsPagingAndPreview() {
        postAsCoach()
        val host = community()
        val feed = host.feed()
        assertEquals(10, feed.adapter!!.itemCount)
        assertEquals("分页帖10", host.posts()[0].publishText)
        while (host.pull(more = true)) Unit
        assertTrue(host.posts().size > 10)
        assertFalse(host.pull(more = true))   // the last page ends the paging
        host.posts().forEachIndexed { i, post ->
            val holder = feed.adapter!!.createViewHolder(feed, feed.adapter!!.getItemViewType(i))
            assertEquals(post.publishText, when (post.communityMediaUrl.size) {
                0 -> CommunityNoPicViewHolder::class; 1 -> CommunitySinglePicViewHolder::class; else -> CommunityMorePicViewHolder::class
            }, holder::class)
        }
        host.tapIn(host.row("分页帖8"), R.id.iv_pic2)
        assertEquals("2/2", host.text("picture_title"))   // the preview, at the second picture
        host.back()
        host.tap("关注")
        host.advance(500)
        assertTrue(host.posts().isNotEmpty() && host.posts().all { it.focus == 1 })
    }

    /** A later page that comes back empty (the posts or the fans gone meanwhile) keeps the list shown and ends the paging. */
    @Test
    fun personalPageEmptyLaterPage() {
        postAsCoach()
        val host = community()
        host.tapIn(host.coachRow(), R.id.iv_avatar)
        val shown = host.posts().map { it.id }
        serverList("posts").removeIf { it["userId"].asInt == 2 && it["id"].asString !in shown }
        host.pull(more = true)
        assertEquals(shown, host.posts().map { it.id })
        assertEquals(View.GONE, host.activity.findViewById<View>(R.id.state_layout).visibility)
        assertEquals(RefreshState.None, (host.find("refresh_layout") as SmartRefreshLayout).state)
        val follows = serverField<MutableSet<String>>("follows")
        val before = follows.toSet()
        followCoachFromTenPhones()
        host.tap("cl1")
        val fans = (host.find("rv_mine_focus") as RecyclerView).adapter!!
        assertEquals(10, fans.itemCount)
        val later = follows.filter { it.endsWith(">2") }.drop(10)   // the coach's fans after the first page
        follows.removeAll(later)
        host.pull(more = true)
        follows.run { addAll(later); retainAll(before) }   // the other tests' fans as they were
        assertEquals(10, fans.itemCount)
        assertEquals(RefreshState.None, (host.find("refresh_layout") as SmartRefreshLayout).state)
    }

    /** Publish with pictures: one dragged onto the delete bar, then 添加图片 picks anew, two reordered by dragging. */
    @Test
    fun publishWithPictures() {
        val host = community()
        host.tap("tv_right_content")
        host.tap("从相册选择")
        host.pick(2)
        val grid = host.find("recycler") as RecyclerView
        val adapter = grid.adapter as GridImageAdapter
        val widths = { adapter.data.map { it.compressPath } }
        val first = widths()
        val bar = host.activity.findViewById<TextView>(R.id.tv_delete_text)
        host.drag("recycler", 1, "tv_delete_text") {
            assertEquals(View.VISIBLE, bar.visibility)
            assertEquals("松手即可删除", bar.text.toString())
        }
        assertEquals(first.take(1), widths())
        assertEquals("拖动到此处删除", bar.text.toString())
        host.tap("tv_grid_add")
        host.pick(3)
        assertEquals(4, adapter.itemCount)   // the picked ones replace the list, and the "add" cell
        val before = widths()
        host.drag("recycler", 0, "1")
        assertEquals(listOf(before[1], before[0], before[2]), widths())
        assertTrue((0 until 3).map { grid.findViewHolderForAdapterPosition(it)!!.itemView }
            .all { it.visibility == View.VISIBLE && it.scaleX == 1f && it.translationY == 0f })   // each in its cell, at its size
        host.type("et_content", "三张图的帖子")
        host.tap("tv_right_content")
        assertEquals("发布成功", toast())
        val post = host.posts()[0]
        assertEquals("三张图的帖子", post.publishText)
        assertEquals(listOf(20, 10, 30), post.communityMediaUrl.map { it.imageWidth })
    }

    /** On an own post (text only, by a long press) like / unlike, comment, reply, then delete it; follow / unfollow another's. */
    @Test
    fun likeCommentReplyDeleteAndFollow() {
        val host = community()
        val text = "纯文字${System.nanoTime()}"
        host.publishText(text)
        var row = host.row(text)
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.tv_delete).visibility)   // own post: delete, no follow
        assertEquals(View.GONE, row.findViewById<View>(R.id.cl_focus_status).visibility)
        host.tapIn(row, R.id.iv_more)
        host.tap("赞")
        assertEquals("点赞成功", toast())
        assertEquals(1, row.findViewById<RecyclerView>(R.id.rv_like_avatar).adapter!!.itemCount)
        host.tapIn(row, R.id.iv_more)
        host.tap("取消")
        assertEquals(View.GONE, row.findViewById<View>(R.id.rv_like_avatar).visibility)
        host.tapIn(row, R.id.iv_more)
        host.tap("评论")
        host.type("et_evaluate", "第一条评论")
        host.tap("tv_dialog_confirm")
        host.tap("武小白: 第一条评论")
        assertEquals("回复 武小白: ", (host.find("et_evaluate") as TextView).hint.toString())
        host.type("et_evaluate", "回复一下")
        host.tap("tv_dialog_confirm")
        assertNotNull(host.find("武小白 回复 武小白: 回复一下"))
        host.pull()
        assertEquals(listOf("第一条评论" to "", "回复一下" to "武小白"),
            host.posts().first { it.publishText == text }.commentInfos.map { it.commentText to it.replyUserName })
        host.tapIn(host.row(text), R.id.tv_delete)
        assertEquals("删除成功", toast())
        assertTrue(host.posts().none { it.publishText == text })
        val was = host.coachRow().text(R.id.tv_focus_status)
        host.tapIn(host.coachRow(), R.id.cl_focus_status)
        assertTrue(was != host.coachRow().text(R.id.tv_focus_status))
        host.tapIn(host.coachRow(), R.id.cl_focus_status)
        assertEquals(was, host.coachRow().text(R.id.tv_focus_status))
    }

    /** The coach's page from an avatar (counts, posts paged to the end), his fans (paged to the end); one's own page, unfollowing from its follows. */
    @Test
    fun personalPageAndFollows() {
        val host = community()
        if (host.coachRow().text(R.id.tv_focus_status) == "关注") host.tapIn(host.coachRow(), R.id.cl_focus_status)
        followCoachFromTenPhones()
        host.tapIn(host.coachRow(), R.id.iv_avatar)
        assertTrue(host.top().contains("PersonalPageFragment"))
        assertEquals("李教练", host.text("tv_nick_name"))
        while (host.pull(more = true)) Unit
        assertTrue(host.posts().all { it.publishUserInfo.userId == 2 })
        assertEquals(host.posts().size.toString(), host.text("tv_trend_num"))
        val fans = host.text("tv_fans_num")
        host.tap("cl1")
        assertTrue(host.top().contains("MineFocusFragment"))
        while (host.pull(more = true)) Unit
        assertEquals(fans, (host.find("rv_mine_focus") as RecyclerView).adapter!!.itemCount.toString())
        assertNotNull(host.find("武小白"))
        host.back()
        host.back()
        // one's own page: the coach among one's follows, unfollowed from his row; the feed follows suit
        host.publishText("我的主页帖")
        host.tapIn(host.row("我的主页帖"), R.id.iv_avatar)
        assertEquals("武小白", host.text("tv_nick_name"))
        assertTrue(host.posts().all { it.publishUserInfo.userId == 1 })
        host.tap("cl2")
        assertEquals("李教练", host.text("tv_nick_name"))
        assertEquals("取消关注", host.text("tv_focus_status"))
        host.tap("cl_focus_status")
        assertNull(host.find("李教练"))   // the list reloads without him
        host.back()
        host.back()
        assertEquals("关注", host.coachRow().text(R.id.tv_focus_status))
        host.tapIn(host.coachRow(), R.id.cl_focus_status)
    }
}
